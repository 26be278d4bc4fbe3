/*
 * Records what an empty server answer around an anchor proves. It stores a weight range that
 * reaches from the anchor to the start or the end of history, marked with the cache's current
 * history id, and marks the dialog's history empty when both ends are proven.
 */
package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.Transaction
import com.vk.im.engine.models.Weight

/**
 * The server gave no messages around the task's anchor: the known history reaches from the anchor to the
 * start (fillStart) or the end (fillEnd); with both, the dialog's history on the server is empty.
 */
internal class EmptyHistoryTransaction(
    private val task: MsgHistoryFromServerMergeTask,
    private val env: ImEnvironment
) : Transaction<Unit> {

    override fun perform(sm: StorageManager) {
        val endHistoryId = sm.historyState.endHistoryId
        val anchor = Weight(MsgPrepareUtils.weightOf(task.anchorMsgVkId))
        // For example, with fillStart only, the range runs from Weight.min to the anchor's weight.
        // With both flags it covers every weight, and with neither nothing is stored.
        val from = if (task.fillStart) Weight.min else anchor
        val to = if (task.fillEnd) Weight.max else anchor
        if (task.fillStart || task.fillEnd) {
            // The range carries the current end history id and the two flags, so later checks know
            // it reaches the history's ends.
            sm.messages.putWeightRange(task.dialogId, from, to, endHistoryId, task.fillStart, task.fillEnd)
        }
        if (task.fillStart && task.fillEnd) {
            // Only when both ends are proven is the dialog recorded as having an empty history.
            task.storeEmptyHistory(env, task.dialogId, true, endHistoryId)
        }
    }
}
