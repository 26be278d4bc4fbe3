/*
 * Holds the data that one batch of long poll updates passes through. Each LongPollTask first adds
 * to LongPollEntityMissed what LongPollEntityInfo lacks for it, the loader fills the info, each
 * task merges its update into the cache, and then each task records in one shared LongPollChanges
 * what listeners should reload. The default steps do nothing, so a task overrides only the steps
 * it needs. LongPollChanges only accumulates: a dialog id added twice is kept once, and
 * msgsChanged stays true once set.
 */
package com.vk.im.engine.internal.longpoll

import android.util.SparseArray
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection

/**
 * One update of the long poll: what it changes (for the events), what it needs that the update lacks, and how
 * it goes into the cache.
 */
abstract class LongPollTask {
    open fun collectChanges(out: LongPollChanges) {}

    open fun collectMissed(lpInfo: LongPollEntityInfo, out: LongPollEntityMissed) {}

    open fun mergeUpdate(lpInfo: LongPollEntityInfo) {}
}

/** What a batch of updates changed. */
class LongPollChanges {
    /**
     * A set, so a dialog touched by several tasks in one batch is reported once.
     */
    val changedDialogs = IntArraySet()
    /** Local ids of the messages that came, by dialog. */
    val newMsgs = SparseArray<MutableList<Int>>()
    val onlineChanges = SparseArray<Boolean>()
    /** Stored messages changed otherwise (edited, deleted, restored, hidden): the lists reload them from the cache. */
    var msgsChanged = false
        private set

    fun addChangedDialog(dialogId: Int) {
        changedDialogs.add(dialogId)
    }

    /**
     * The dialog's list is created on its first new message; later ids are appended in the order
     * the tasks report them.
     */
    fun addNewMsg(dialogId: Int, msgLocalId: Int) {
        (newMsgs.get(dialogId) ?: ArrayList<Int>().also { newMsgs.put(dialogId, it) }).add(msgLocalId)
    }

    fun setMsgsChanged(changed: Boolean) {
        // OR-ing keeps the flag sticky: a later false from another task does not clear an earlier
        // true.
        msgsChanged = msgsChanged || changed
    }

    /**
     * A later change for the same user in the batch overwrites the earlier one, so only the last
     * state is reported.
     */
    fun addOnlineChange(userId: Int, online: Boolean) = onlineChanges.put(userId, online)
}

/** What the updates bring or the engine fetched for them: dialogs, messages by vk id, each dialog's last message. */
class LongPollEntityInfo {
    /**
     * Keyed by dialog id.
     */
    val dialogs = SparseArray<DialogApiModel>()
    /**
     * Keyed by vk id; tasks look their message up here, and skip their merge when it is absent.
     */
    val messages = SparseArray<Msg>()
    /**
     * Keyed by dialog id.
     */
    val lastMsgs = SparseArray<Msg>()
}

/** The dialogs and messages (vk ids) that the updates need and lack. */
class LongPollEntityMissed {
    val dialogs: IntCollection = IntArraySet()
    val messages: IntCollection = IntArraySet()
}

/** Hears of the long poll: it connected or lost the server, and what each batch of updates changed. */
interface LongPollManagerEventListener {
    fun onConnectionChanged(connected: Boolean)

    fun onChanges(changes: LongPollChanges)
}
