/*
 * Writes one server page of history through env as a storage Transaction: the dialog's info is
 * merged first, then the page's messages around their anchor.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.Transaction

/**
 * Stores a page that the server sent: the dialog, then the messages; where the server has no more history on
 * a side, the known history reaches to that end.
 */
class RefreshTransaction(
    private val result: MsgHistoryGetCmdRefreshHelper.Result,
    private val env: ImEnvironment
) : Transaction<Unit> {

    override fun perform(sm: StorageManager) {
        DialogInfoMergeTask(result.dialog).merge(env)
        // The fill flags are the negation of the server's "more history" flags: hasHistoryBefore
        // false sets fillStart, and hasHistoryAfter false sets fillEnd.
        MsgHistoryFromServerMergeTask.Builder()
            .setDialogId(result.dialog.id)
            .setMsgListWithAnchor(result.history, result.anchorMsgVkId)
            .setFillStart(!result.hasHistoryBefore)
            .setFillEnd(!result.hasHistoryAfter)
            .build()
            .merge(env)
    }
}
