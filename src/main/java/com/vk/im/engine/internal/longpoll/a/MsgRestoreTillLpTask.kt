/*
 * Handles the long-poll event in which a dialog's deleted messages are restored up to a given
 * message. It reports that messages changed and asks for the dialog to be fetched when it is
 * missing. On merge, a single storage transaction sets the history flag on the entry for msgId or
 * its nearest neighbour. It then either deletes the dialog's stored message range or merges
 * history anchored at the dialog's last message, and finally merges the dialog info.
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
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.Transaction
import com.vk.im.engine.internal.storage.models.MsgHistoryEntryStorageModel
import com.vk.im.engine.internal.storage.delegates.messages.MsgRangeArgs
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.Msg

/**
 * Событие вызывается, когда пользователь восстановил удалённые сообщения в диапазоне.
 */
class MsgRestoreTillLpTask(
        private val env: ImEnvironment,
        private val dialogId: Int,
        private val msgId: Int)
    : LongPollTask() {

    override fun collectChanges(out: LongPollChanges) {
        out.setMsgsChanged(true)
    }

    override fun collectMissed(lpInfo: LongPollEntityInfo, out: LongPollEntityMissed) {
        if (lpInfo.dialogs.indexOfKey(dialogId) < 0) {
            out.dialogs.add(dialogId)
        }
    }

    override fun mergeUpdate(lpInfo: LongPollEntityInfo) {
        val dialog = lpInfo.dialogs.get(dialogId)
        // The anchor for the history merge is the dialog's last message from lpInfo, not the
        // message with msgId; it is null when lpInfo has none for this dialog.
        val msg = lpInfo.lastMsgs.get(dialogId)

        env.storage.execute(object : Transaction<Unit> {
            override fun perform(sm: StorageManager) {
                val entry = findHistoryEntry(sm, dialogId, msgId)
                if (entry != null) {
                    val histId = entry.id
                    writeHistoryFlag(sm, histId, true)
                }

                // With no last message, everything stored for the dialog is deleted instead of
                // merged.
                if (msg == null) {
                    deleteMessagesRange(env, dialogId)
                } else {
                    mergeHistory(env, dialogId, msg)
                }

                mergeDialogInfo(env, dialog)
            }
        })
    }

    /**
     * Looks up the history entry for msgId directly. If there is none, it falls back to the second
     * element of the nearest entries found for the dialog, which can itself be null, in which case
     * no flag is written.
     */
    private fun findHistoryEntry(manager: StorageManager, dialogId: Int, msgId: Int): MsgHistoryEntryStorageModel? {
        val s = manager.messages

        var entry: MsgHistoryEntryStorageModel? = s.getHistoryEntry(msgId)
        if (entry == null) {
            entry = s.findNearestHistoryEntries(dialogId, msgId).second
        }

        return entry
    }

    private fun deleteMessagesRange(environment: ImEnvironment, dialogId: Int) {
        val task = MsgDeleteMergeTask(MsgRangeArgs.forDialog(dialogId))
        task.process(environment)
    }

    private fun mergeHistory(environment: ImEnvironment, dialogId: Int, msg: Msg) {
        // History is filled only at the end side of the anchor message, not at the start side.
        MsgHistoryFromServerMergeTask.Builder()
                .setDialogId(dialogId)
                .setAnchorMsg(msg)
                .setFillStart(false)
                .setFillEnd(true)
                .build()
                .process(environment)
    }

    private fun mergeDialogInfo(environment: ImEnvironment, dialog: DialogApiModel) {
        val task = DialogInfoMergeTask(dialog)
        task.process(environment)
    }

    /**
     * The flag is written through the storage manager handed to the transaction, not through
     * env.storage.
     */
    private fun writeHistoryFlag(manager: StorageManager, histId: Int, flag: Boolean) {
        val s = manager.messages
        s.updateHistoryFlag(histId, flag)
    }

}
