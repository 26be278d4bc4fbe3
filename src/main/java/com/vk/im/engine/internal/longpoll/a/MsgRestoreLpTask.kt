/*
 * Handles the long-poll event in which a previously deleted message is restored. It reports that
 * messages changed and asks for the dialog and the message to be fetched when the batch lacks
 * them. On merge it passes the dialog, the restored message and the dialog's last message to
 * MsgRestoreTransaction, which runs through storage.
 */
package com.vk.im.engine.internal.longpoll.a

import com.vk.core.extensions.containsKey
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.Msg

/**
 * Событие вызывается когда пользователь восстановил ранее удалённое сообщение.
 */
internal class MsgRestoreLpTask(
        private val env: ImEnvironment,
        private val dialogId: Int,
        private val msgId: Int
)
    : LongPollTask() {

    override fun collectChanges(out: LongPollChanges) {
        out.setMsgsChanged(true)
    }

    override fun collectMissed(lpInfo: LongPollEntityInfo, out: LongPollEntityMissed) {
        // indexOfKey returns a negative value for an absent key, so the dialog is queued only when
        // lpInfo lacks it.
        if (lpInfo.dialogs.indexOfKey(dialogId) < 0) {
            out.dialogs.add(dialogId)
        }

        if (!lpInfo.messages.containsKey(msgId)) {
            out.messages.add(msgId)
        }
    }

    override fun mergeUpdate(lpInfo: LongPollEntityInfo) {
        // The dialog and the previous last message may be null and are passed on as null, while
        // the restored message must be present or the assertion throws.
        val dialog: DialogApiModel? = lpInfo.dialogs.get(dialogId)
        val prevMsg: Msg? = lpInfo.lastMsgs.get(dialogId)
        val msg: Msg = lpInfo.messages.get(msgId)!!

        val transaction = MsgRestoreTransaction(this, dialog, msg, prevMsg)
        env.storage.execute(transaction)
    }

}
