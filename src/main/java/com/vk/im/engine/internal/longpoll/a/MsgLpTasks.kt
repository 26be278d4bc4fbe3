/*
 * Long poll tasks for message and dialog updates. Each task adds the message or dialog it needs in
 * collectMissed, writes the cache in mergeUpdate once the info is filled, and reports in
 * collectChanges. MsgAddLpTask's collectChanges must run after its mergeUpdate, because it reports
 * the local id that the merge produced. A task whose data never arrived skips its merge, but still
 * reports its dialog as changed.
 */
package com.vk.im.engine.internal.longpoll.a

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.internal.merge.messages.MsgDeleteMergeTask
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.internal.storage.delegates.messages.MsgRangeArgs
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.WithUserContent

/** A message came to a dialog: it goes into the cache as the newest one, and the dialog is fetched anew. */
internal class MsgAddLpTask(private val env: ImEnvironment, private val dialogId: Int, private val msgVkId: Int) : LongPollTask() {
    /**
     * Stays 0 until the merge stores the message; 0 means there is no new message to report.
     */
    private var localId = 0

    override fun collectMissed(lpInfo: LongPollEntityInfo, out: LongPollEntityMissed) {
        // The message is requested only when the update did not already carry it.
        out.messages.addIf(msgVkId, lpInfo.messages.indexOfKey(msgVkId) < 0)
        // The dialog is always requested, so that its last message and counters can be stored
        // anew.
        out.dialogs.add(dialogId)
    }

    override fun mergeUpdate(lpInfo: LongPollEntityInfo) {
        val msg = lpInfo.messages.get(msgVkId) ?: return
        // The message is merged as an anchor that is not the end of history, and the local id of
        // the first merged message is kept for collectChanges.
        localId = MsgHistoryFromServerMergeTask.Builder()
            .setDialogId(dialogId)
            .setAnchorMsg(msg)
            .setEndOfHistory(false)
            .build()
            .merge(env).first().localId
        // The dialog is merged only when the loader fetched it.
        lpInfo.dialogs.get(dialogId)?.let { DialogInfoMergeTask(it).merge(env) }
    }

    override fun collectChanges(out: LongPollChanges) {
        // Skipped when the message never arrived; the dialog is still reported.
        if (localId != 0) out.addNewMsg(dialogId, localId)
        out.addChangedDialog(dialogId)
    }
}

/** A message was edited: the stored copy takes the new text and attaches. */
internal class MsgEditLpTask(private val env: ImEnvironment, private val dialogId: Int, private val msgVkId: Int) : LongPollTask() {

    override fun collectMissed(lpInfo: LongPollEntityInfo, out: LongPollEntityMissed) {
        out.messages.addIf(msgVkId, lpInfo.messages.indexOfKey(msgVkId) < 0)
    }

    override fun mergeUpdate(lpInfo: LongPollEntityInfo) {
        // Only messages with user content carry text and attaches; any other kind leaves the cache
        // unchanged.
        val remote = lpInfo.messages.get(msgVkId) as? WithUserContent ?: return
        val storage = env.storageManager.messages
        // Only a message already cached as a user message is edited; an uncached message is not
        // added here.
        val stored = storage.getByVkId(msgVkId) as? MsgFromUser ?: return
        stored.text = remote.text
        stored.attachList = remote.attachList
        // The stored copy keeps its local id, weight and other fields; only text and attaches are
        // replaced.
        storage.putMsg(stored)
    }

    override fun collectChanges(out: LongPollChanges) {
        // This is a change to stored rows, not a new message, so the lists reload from the cache
        // instead of receiving new ids.
        out.setMsgsChanged(true)
        out.addChangedDialog(dialogId)
    }
}

/** Messages of a dialog were deleted (one, or all up to a vk id): they leave the cache, the dialog is fetched anew. */
internal class MsgDeleteLpTask(
    private val env: ImEnvironment,
    private val dialogId: Int,
    private val fromVkId: Int,
    private val tillVkId: Int
) : LongPollTask() {

    /**
     * Deletion works on the vk ids the update gave, so only the dialog needs fetching.
     */
    override fun collectMissed(lpInfo: LongPollEntityInfo, out: LongPollEntityMissed) {
        out.dialogs.add(dialogId)
    }

    override fun mergeUpdate(lpInfo: LongPollEntityInfo) {
        MsgDeleteMergeTask(MsgRangeArgs.ofVkIdRange(dialogId, fromVkId, tillVkId)).merge(env)
        // The dialog is merged after the deletion, so its stored last message and counters follow
        // the server.
        lpInfo.dialogs.get(dialogId)?.let { DialogInfoMergeTask(it).merge(env) }
    }

    override fun collectChanges(out: LongPollChanges) {
        out.setMsgsChanged(true)
        out.addChangedDialog(dialogId)
    }
}

/** A dialog changed on the server (read marks, pinned message): it is fetched anew. */
internal class DialogChangeLpTask(private val env: ImEnvironment, private val dialogId: Int) : LongPollTask() {

    override fun collectMissed(lpInfo: LongPollEntityInfo, out: LongPollEntityMissed) {
        out.dialogs.add(dialogId)
    }

    override fun mergeUpdate(lpInfo: LongPollEntityInfo) {
        // Does nothing when the loader did not return the dialog.
        lpInfo.dialogs.get(dialogId)?.let { DialogInfoMergeTask(it).merge(env) }
    }

    override fun collectChanges(out: LongPollChanges) {
        out.addChangedDialog(dialogId)
    }
}
