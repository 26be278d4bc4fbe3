/*
 * Maps messages to rows of the msgs table and back. It also keeps per-dialog tables of known
 * weight and vk id ranges, and of whether a dialog's server history is empty. Every message or
 * entry query goes through queryMsgs or queryEntries, which put a fixed column list before the
 * caller's WHERE tail. readMsg and readEntry then read those columns by position, so MSG_COLUMNS
 * and ENTRY_COLUMNS must keep the order of their indices. Writes that touch several rows run
 * inside sm.execTransaction.
 */
package com.vk.im.engine.internal.storage.delegates.messages

import android.database.Cursor
import android.util.SparseArray
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.attachIs
import com.vk.im.engine.internal.storage.models.MsgHistoryEntryStorageModel
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgHistoryOnServerIsEmpty
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Stored messages of every dialog. A message's row keeps the columns that queries need (dialog, vk id,
 * random id, weight, sync state, hidden, the gaps beside it) and the message itself.
 */
class MsgStorageManager(private val sm: StorageManager) {

    /**
     * Column 0 is the blob and indices 1 to 7 follow MSG_COLUMNS. The columns are copied over what
     * the blob held, so the row's columns decide these fields. gap_before lands in
     * isStartOfHistory and gap_after in isEndOfHistory, the same pairing putMsg writes, so a
     * message reads back with the flags it was put with.
     */
    private fun readMsg(c: Cursor): Msg = StorageManager.fromBlob<Msg>(c.getBlob(0)).also {
        it.localId = c.getInt(1)
        it.vkId = c.getInt(2)
        it.weight = c.getLong(3)
        it.syncState = MsgSyncState.fromId(c.getInt(4))
        it.isHidden = c.getInt(5) != 0
        it.isStartOfHistory = c.getInt(6) != 0
        it.isEndOfHistory = c.getInt(7) != 0
    }

    /**
     * Reads ENTRY_COLUMNS by position: local id, dialog, vk id, weight, gap before, gap after. A
     * non-zero int means true.
     */
    private fun readEntry(c: Cursor) = MsgHistoryEntryStorageModel(
        c.getInt(0), c.getInt(1), c.getInt(2), Weight(c.getLong(3)), c.getInt(4) != 0, c.getInt(5) != 0)

    /**
     * The where text is pasted after WHERE as it stands, so callers add ORDER BY and LIMIT inside
     * it, and "1" selects every row of every dialog. Only the ? values go in as bound arguments.
     */
    private fun queryMsgs(where: String, vararg args: Any?): List<Msg> =
        sm.query("SELECT $MSG_COLUMNS FROM msgs WHERE $where", *args) { readMsg(it) }

    private fun queryEntries(where: String, vararg args: Any?): List<MsgHistoryEntryStorageModel> =
        sm.query("SELECT $ENTRY_COLUMNS FROM msgs WHERE $where", *args) { readEntry(it) }

    /** The messages sent from here that a list has shown. */
    val sentMsgs: MutableSet<Msg> = java.util.Collections.synchronizedSet(LinkedHashSet())

    fun putMsg(msg: Msg) {
        // INSERT OR REPLACE removes any row that clashes with the new one on a unique constraint
        // before writing it, so putting a stored message again rewrites its row instead of
        // failing. Booleans go in as 1 or 0, and the whole message also goes in as the data blob.
        sm.exec("INSERT OR REPLACE INTO msgs(local_id, dialog_id, vk_id, random_id, weight, sync_state, hidden, gap_before, gap_after, data)" +
            " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            msg.localId, msg.dialogId, msg.vkId, msg.randomId, msg.weight, msg.syncState.id,
            if (msg.isHidden) 1 else 0, if (msg.isStartOfHistory) 1 else 0, if (msg.isEndOfHistory) 1 else 0,
            StorageManager.toBlob(msg))
    }

    /**
     * Each message goes through putMsg inside one execTransaction call; an empty collection writes
     * nothing.
     */
    fun putMsgs(list: Collection<Msg>) = sm.execTransaction { list.forEach { putMsg(it) } }

    /**
     * Null when no row has this local id.
     */
    fun getByLocalId(localId: Int): Msg? = queryMsgs("local_id = ?", localId).firstOrNull()

    /**
     * Matches the vk id across every dialog and takes the first row returned; null when there is
     * none.
     */
    fun getByVkId(vkId: Int): Msg? = queryMsgs("vk_id = ?", vkId).firstOrNull()

    /** Stored messages with the given vk ids, by vk id. */
    fun getByVkIds(vkIds: IntCollection): SparseArray<Msg> {
        val result = SparseArray<Msg>(vkIds.size())
        // Runs one query per id through getByVkId. Ids with no stored message are left out of the
        // result rather than mapped to null, so callers test with get or indexOfKey.
        vkIds.forEach(IntCollection.IntConsumer { id -> getByVkId(id)?.let { result.put(id, it) } })
        return result
    }

    /** Stored messages with the given random ids in one of [states], by random id. */
    fun getByRandomIds(randomIds: IntCollection, states: List<MsgSyncState>): SparseArray<Msg> {
        val result = SparseArray<Msg>(randomIds.size())
        // States are compared by id; an empty states list makes every lookup miss, giving an empty
        // result.
        val stateIds = states.map { it.id }
        // For each random id, every row carrying it is read and the first in an allowed state is
        // kept; ids with none are absent from the result.
        randomIds.forEach(IntCollection.IntConsumer { id ->
            queryMsgs("random_id = ?", id).firstOrNull { it.syncState.id in stateIds }?.let { result.put(id, it) }
        })
        return result
    }

    /**
     * Up to [limit] visible messages of a dialog from [weight] (itself included) in [direction], oldest first.
     */
    fun getMsgs(dialogId: Int, weight: Weight, direction: Direction, limit: Int): List<Msg> = when (direction) {
        // DESC with LIMIT takes the limit messages nearest at or below weight, and reversed puts
        // them oldest first. For weights 1 to 10, weight 7 and limit 3, the query gives 7, 6, 5
        // and the result is 5, 6, 7.
        Direction.BEFORE -> queryMsgs("dialog_id = ? AND weight <= ? AND hidden = 0 ORDER BY weight DESC LIMIT ?", dialogId, weight.value, limit).reversed()
        // Already ascending: with the same data, AFTER from 7 gives 7, 8, 9. Hidden rows are
        // skipped in both directions.
        Direction.AFTER -> queryMsgs("dialog_id = ? AND weight >= ? AND hidden = 0 ORDER BY weight ASC LIMIT ?", dialogId, weight.value, limit)
    }

    /**
     * Weight.max with BEFORE and limit 1 yields the visible message of highest weight, or null for
     * a dialog with none.
     */
    fun getLastMsg(dialogId: Int): Msg? = getMsgs(dialogId, Weight.max, Direction.BEFORE, 1).firstOrNull()

    /**
     * MAX over no rows gives one NULL row, which maps to null. Hidden messages count here, unlike
     * in getMsgs.
     */
    fun getMaxWeight(dialogId: Int): Long? =
        sm.query("SELECT MAX(weight) FROM msgs WHERE dialog_id = ?", dialogId) { if (it.isNull(0)) null else it.getLong(0) }.first()

    /**
     * Counts the rows of all dialogs together.
     */
    fun count(): Int = sm.query("SELECT COUNT(*) FROM msgs") { it.getInt(0) }.first()

    /**
     * Highest local id over all dialogs.
     */
    fun getMaxLocalId(): Int = sm.query("SELECT MAX(local_id) FROM msgs") { it.getInt(0) }.first()

    /**
     * Needs an exact weight match; null when none.
     */
    fun findVkIdByWeight(dialogId: Int, weight: Weight): Int? =
        sm.query("SELECT vk_id FROM msgs WHERE dialog_id = ? AND weight = ?", dialogId, weight.value) { it.getInt(0) }.firstOrNull()

    fun getHistoryEntries(dialogId: Int, weight: Weight, direction: Direction, limit: Int): List<MsgHistoryEntryStorageModel> = when (direction) {
        // Unlike getMsgs, hidden rows are included and BEFORE is not reversed, so the list runs
        // newest first: weight 7 with limit 3 gives 7, 6, 5.
        Direction.BEFORE -> queryEntries("dialog_id = ? AND weight <= ? ORDER BY weight DESC LIMIT ?", dialogId, weight.value, limit)
        Direction.AFTER -> queryEntries("dialog_id = ? AND weight >= ? ORDER BY weight ASC LIMIT ?", dialogId, weight.value, limit)
    }

    /**
     * The vk_id > 0 test makes a zero or negative vkId always return null.
     */
    fun getHistoryEntry(vkId: Int): MsgHistoryEntryStorageModel? = queryEntries("vk_id = ? AND vk_id > 0", vkId).firstOrNull()

    /** The stored entries nearest below and above [vkId] in a dialog. */
    fun findNearestHistoryEntries(dialogId: Int, vkId: Int): Pair<MsgHistoryEntryStorageModel?, MsgHistoryEntryStorageModel?> = Pair(
        queryEntries("dialog_id = ? AND vk_id > 0 AND vk_id < ? ORDER BY vk_id DESC LIMIT 1", dialogId, vkId).firstOrNull(),
        queryEntries("dialog_id = ? AND vk_id > ? ORDER BY vk_id ASC LIMIT 1", dialogId, vkId).firstOrNull())

    /** Marks the history before the entry [histId] as not known to the cache. */
    fun updateHistoryFlag(histId: Int, flag: Boolean) =
        sm.exec("UPDATE msgs SET gap_before = ? WHERE local_id = ?", if (flag) 1 else 0, histId)

    /**
     * Matches by vk id in every dialog; a vk id with no row changes nothing.
     */
    fun setMsgHidden(vkId: Int, hidden: Boolean) = sm.exec("UPDATE msgs SET hidden = ? WHERE vk_id = ?", if (hidden) 1 else 0, vkId)

    /** Replaces the stored attach of the same local id in the message that carries it. */
    fun updateAttach(attach: Attach) = sm.execTransaction {
        // Reads and decodes every stored message and keeps those from users whose attachList holds
        // this local id. In each, every such attach is swapped for the new one and the message is
        // written back through putMsg. Only attachList itself is searched, not nested attaches as
        // in getMsgsWithAttach.
        queryMsgs("1").filterIsInstance<MsgFromUser>().filter { m -> m.attachList.any { it.localId == attach.localId } }.forEach { msg ->
            msg.attachList = msg.attachList.map { if (it.localId == attach.localId) attach else it }.toMutableList()
            putMsg(msg)
        }
    }

    /** The stored messages that carry an attach of [cls] with this id and owner (nested ones too). */
    fun <T : Attach> getMsgsWithAttach(cls: Class<T>, id: Int, ownerId: Int): List<Msg> = queryMsgs("1")
        .filter { m -> m is MsgFromUser && m.collectAttaches(cls, true).any { attachIs(it, id, ownerId) } }

    /** Deletes the messages of the range; returns how many. */
    fun delete(args: MsgRangeArgs): Int = sm.execTransaction {
        // Counting and deleting with the same bounds inside one execTransaction call lets the
        // returned number stand for the rows removed. BETWEEN includes both ends, so ofVkId
        // removes the rows of exactly one vk id.
        val count = sm.query("SELECT COUNT(*) FROM msgs WHERE dialog_id = ? AND vk_id BETWEEN ? AND ?", args.dialogId, args.fromVkId, args.toVkId) { it.getInt(0) }.first()
        sm.exec("DELETE FROM msgs WHERE dialog_id = ? AND vk_id BETWEEN ? AND ?", args.dialogId, args.fromVkId, args.toVkId)
        count
    }

    fun deleteByLocalId(localId: Int) = sm.exec("DELETE FROM msgs WHERE local_id = ?", localId)

    /** Stores a contiguous range of known history, joined with the stored ranges that it overlaps or touches. */
    fun putWeightRange(dialogId: Int, min: Weight, max: Weight, endHistoryId: Int, startOfHistory: Boolean, endOfHistory: Boolean) {
        // extraColumns begins with a comma so it appends to the column list. The three values
        // follow in that order, with the flags as 1 or 0.
        putRange("weight_ranges", dialogId, min.value, max.value, ", end_history_id, start_of_history, end_of_history",
            listOf(endHistoryId, if (startOfHistory) 1 else 0, if (endOfHistory) 1 else 0))
    }

    /**
     * No extra columns, so only dialog, since and till are written.
     */
    fun putVkIdRange(dialogId: Int, startVkId: Int, endVkId: Int) =
        putRange("vk_id_ranges", dialogId, startVkId.toLong(), endVkId.toLong(), "", emptyList())

    private fun putRange(table: String, dialogId: Int, since: Long, till: Long, extraColumns: String, extra: List<Any>) = sm.execTransaction {
        // Finds the ranges that overlap or touch since..till, that is since <= till + 1 and till
        // >= since - 1. The MAX and MIN checks stop the ±1 from wrapping around a Long bound.
        val touching = sm.query("SELECT since, till FROM $table WHERE dialog_id = ? AND since <= ? AND till >= ?",
            dialogId, if (till == Long.MAX_VALUE) till else till + 1, if (since == Long.MIN_VALUE) since else since - 1) { it.getLong(0) to it.getLong(1) }
        // The list always holds since, so minOrNull is never null here. Example: with [1, 4] and
        // [10, 12] stored and [5, 9] new, both touch, so from is 1 and to is 12.
        val from = (touching.map { it.first } + since).minOrNull()!!
        val to = (touching.map { it.second } + till).maxOrNull()!!
        // Deletes exactly the rows the query found, by the same bounds, before one joined row
        // replaces them; the example leaves only [1, 12].
        sm.exec("DELETE FROM $table WHERE dialog_id = ? AND since <= ? AND till >= ?",
            dialogId, if (till == Long.MAX_VALUE) till else till + 1, if (since == Long.MIN_VALUE) since else since - 1)
        // Adds one ", ?" per extra value, so three extras give ", ?, ?, ?". The joined row takes
        // its extra values from this call only.
        val marks = extra.joinToString("") { ", ?" }
        sm.exec("INSERT INTO $table(dialog_id, since, till$extraColumns) VALUES (?, ?, ?$marks)", dialogId, from, to, *extra.toTypedArray())
    }

    /** Whether a stored weight range of the dialog holds [weight]. */
    fun isWeightInRange(dialogId: Int, weight: Weight): Boolean =
        sm.query("SELECT COUNT(*) FROM weight_ranges WHERE dialog_id = ? AND since <= ? AND till >= ?", dialogId, weight.value, weight.value) { it.getInt(0) }.first() > 0

    /**
     * Stores the flag as 1 or 0; a row clashing on a unique constraint is replaced.
     */
    fun putHistoryOnServerIsEmpty(history: MsgHistoryOnServerIsEmpty) =
        sm.exec("INSERT OR REPLACE INTO history_empty(dialog_id, is_empty, end_history_id) VALUES (?, ?, ?)",
            history.dialogId, if (history.isEmpty) 1 else 0, history.endHistoryId)

    /**
     * Null when nothing was stored for the dialog.
     */
    fun getHistoryOnServerIsEmpty(dialogId: Int): MsgHistoryOnServerIsEmpty? =
        sm.query("SELECT is_empty, end_history_id FROM history_empty WHERE dialog_id = ?", dialogId) {
            MsgHistoryOnServerIsEmpty(dialogId, it.getInt(0) != 0, it.getInt(1))
        }.firstOrNull()

    companion object {
        // This order fixes the positions readMsg reads, so adding or moving a column means
        // changing its indices too.
        private const val MSG_COLUMNS = "data, local_id, vk_id, weight, sync_state, hidden, gap_before, gap_after"
        // This order fixes the positions readEntry reads.
        private const val ENTRY_COLUMNS = "local_id, dialog_id, vk_id, weight, gap_before, gap_after"
    }
}
