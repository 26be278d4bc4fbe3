/*
 * Clears a dialog's message history in a fixed order. It cancels queued jobs tied to the dialog,
 * then asks the server to delete the conversation. Next it removes the matching message ranges
 * from local storage in one transaction, refetches the newest message from the network, and emits
 * a cache-invalidation event. Every step runs synchronously, so by the time true is returned both
 * the server and the local cache have been updated.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.internal.Validation
import com.vk.im.engine.internal.api_commands.AssertUtils
import com.vk.im.engine.internal.api_commands.messages.MessagesDeleteConversationApiCmd
import com.vk.im.engine.internal.merge.messages.MsgDeleteMergeTask
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.Transaction
import com.vk.im.engine.internal.storage.delegates.messages.MsgRangeArgs
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight

class MsgHistoryClearCmd(
    private val dialogId: Int,
    private val isAwaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Boolean>() {
    init {
        // Rejects an invalid dialog id as soon as the command is built, before anything reaches
        // the network or storage.
        AssertUtils.DEFAULT.notValidPeerId("dialogId", dialogId, Validation.isValidDialogId(dialogId))
    }

    override fun execute(env: ImEnvironment): Boolean {
        return clearHistory(env)
    }

    fun clearHistory(env: ImEnvironment): Boolean {
        // Cancelling first stops pending sends or uploads for this dialog from adding messages
        // after the delete request.
        cancelSendingAndUploads(env, dialogId)

        val cmd = MessagesDeleteConversationApiCmd(dialogId = dialogId, awaitNetwork = isAwaitNetwork)
        // count is the number returned by the delete API command and serves below as the upper
        // bound of the vk id range dropped from storage.
        val count = env.apiManager.submitSync(cmd)
        env.storageManager.runInTransaction(object : Transaction<Unit> {
            override fun apply(manager: StorageManager) {
                deleteMergedRanges(manager)
            }

            private fun deleteMergedRanges(manager: StorageManager) {
                // Drops stored messages with vk id 0 in this dialog, and then, for count 5 for
                // example, vk ids 1 through 5. The range task is skipped when count is 0 or less.
                MsgDeleteMergeTask(MsgRangeArgs.ofVkId(dialogId, 0)).merge(env)
                if (count > 0) {
                    MsgDeleteMergeTask(MsgRangeArgs.ofVkIdRange(dialogId, 1, count)).merge(env)
                }
            }
        })
        // Asking the network for one message before Weight.max refills the cache with whatever the
        // server still holds after the deletion.
        env.submitSync(this, MsgHistoryGetCmd(
            MsgHistoryGetArgs.Builder()
                .dialogId(dialogId)
                .sinceWeight(Weight.max, Direction.BEFORE)
                .limit(1)
                .source(Source.NETWORK)
                .awaitNetwork(isAwaitNetwork)
                .changerTag(changerTag)
                .build()
        ))

        // Emitted only after storage and the refetch are done, carrying the caller's changerTag.
        val event = OnCacheInvalidateEvent(changerTag, OnCacheInvalidateEvent.Reason.COMPLICATED_DB_CHANGE)
        env.emitEvent(this, event)
        return true
    }

    private fun cancelSendingAndUploads(env: ImEnvironment, dialogId: Int) {
        env.jobManager.cancel("clear msg history") { it.isForDialog(dialogId) }
    }

    /**
     * Equality covers all three constructor values, and hashCode below combines the same three, so
     * equal commands hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgHistoryClearCmd) return false

        if (dialogId != other.dialogId) return false
        if (isAwaitNetwork != other.isAwaitNetwork) return false
        if (changerTag != other.changerTag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + isAwaitNetwork.hashCode()
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MsgHistoryClearCmd(dialogId=$dialogId, isAwaitNetwork=$isAwaitNetwork, changerTag=$changerTag)"
    }

}
