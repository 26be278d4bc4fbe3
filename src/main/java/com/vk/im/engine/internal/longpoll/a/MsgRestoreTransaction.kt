/*
 * A transaction that writes a restored message with a weight derived from its vk id. It reuses the
 * cached local id, so the row is replaced and not duplicated. It sets gap flags from the stored
 * history ranges on both sides. When the server's dialog is given, that dialog's last message vk
 * id and unread count are also written, and its weight never goes down.
 */
package com.vk.im.engine.internal.longpoll.a

import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.messages.MsgPrepareUtils
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.Transaction
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgSyncState

/**
 * Puts a restored message back into the cache in its place by vk id (with the local id that the cache had for
 * it, if any), with gaps on the sides that the cache does not know, and the dialog as the server sent it. The
 * dialog's previous last message tells whether the restored one is now the last.
 */
internal class MsgRestoreTransaction(
    private val task: LongPollTask,
    private val dialog: DialogApiModel?,
    private val msg: Msg,
    private val prevMsg: Msg?
) : Transaction<Unit> {

    override fun perform(sm: StorageManager) {
        val storage = sm.messages
        // For example, vk id 5 weighs 5 shl 10 = 5120.
        val weight = Weight(MsgPrepareUtils.weightOf(msg.vkId))
        // Reusing the stored local id makes putMsg overwrite the old row instead of adding a
        // second one.
        msg.localId = storage.getByVkId(msg.vkId)?.localId ?: sm.localIdGenerator.generate()
        msg.weight = weight.value
        msg.syncState = MsgSyncState.DONE
        // The message starts a piece of history when no stored range covers the weight just before
        // it.
        msg.isStartOfHistory = !storage.isWeightInRange(msg.dialogId, weight.shift(Direction.BEFORE))
        // For example, if the previous last message has vk id 90 and the restored one 80, then 90
        // > 80 and the flag follows the range check alone. If the previous one has vk id 70, the
        // flag is false.
        msg.isEndOfHistory = !storage.isWeightInRange(msg.dialogId, weight.shift(Direction.AFTER)) &&
            (prevMsg == null || prevMsg.vkId > msg.vkId)
        storage.putMsg(msg)
        if (dialog != null) {
            // A dialog the cache does not have is created from its id alone.
            val stored = sm.dialogs.get(dialog.id) ?: Dialog(dialog.id)
            // For example, if the server says 100 and the restored message is 120, the stored last
            // message becomes 120.
            stored.lastMsgVkId = maxOf(dialog.lastMsgVkId, msg.vkId)
            stored.countUnread = dialog.countUnread
            // The weight only rises: a stored weight above the last message's weight is kept.
            stored.weight = maxOf(stored.weight, MsgPrepareUtils.weightOf(stored.lastMsgVkId))
            sm.dialogs.put(stored)
        }
    }
}
