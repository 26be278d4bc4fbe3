/*
 * Applies changes to specific messages, given by local id, to the message list. Off the queue,
 * mergeMsgs loads those messages and their profiles from the engine and builds a modified copy of
 * the current state. It wraps that copy with the fetched messages in a result object. On
 * ImExecutors.scheduler, onSuccess copies the state into the component, notifies the view and
 * reports the updated messages to the send reporter. An empty id set finishes at once with a null
 * result, which onSuccess ignores.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.core.extensions.SparseArrayExt
import com.vk.core.util.RxUtil
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.messages.MsgGetByIdExtCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.log.ImLogger
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.msg_list.StateHistory
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.utils.ui_queue_task.subscribeSingleToTask
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask

import io.reactivex.Single
import io.reactivex.disposables.Disposable

class UpdateMsgViaCacheTask1(
    private val component: MsgListComponent,
    private val msgLocalIds: IntCollection,
    private val prepend: Boolean
) : UiQueueTask<UpdateMsgViaCacheTask?>() {
    private var disposable: Disposable? = null

    override fun run() {
        val imEngine = component.getImEngine()
        val state = component.getStateHistory()

        // With no ids there is nothing to load, so the task completes with null and no engine
        // call.
        if (msgLocalIds.isNotEmpty()) {
            val single = mergeSingle(imEngine, state, msgLocalIds)
                .observeOn(ImExecutors.scheduler)
            disposable = single.subscribeSingleToTask(this)
        } else
            setResult(null)
    }

    override fun onSuccess(data: UpdateMsgViaCacheTask?) {
        data ?: return

        val history = data.history

        val params = component.getViewController()?.captureScrollParams()
        // The update is shown immediately only when prepending while the view is scrolled to the
        // bottom; with no view controller it is false.
        val immediate = prepend && (component.getViewController()?.isScrolledToBottom() ?: false)

        component.getStateHistory().copyFrom(history)
        component.notifyStateChanged(this, immediate, params)
        // Only the cached messages are reported as visible content, while the send reporter below
        // receives all fetched values.
        component.notifyContentVisible(SparseArrayExt.toValueList(data.msgs.cached))

        component.getImEngine().environment
            .reporters
            .msgSendReporter
            .onMsgsUpdated(data.msgs.values())
    }

    override fun onError(e: Throwable) {
        logger.error(e)

        component.getViewController()?.showError(e)
    }

    override fun onCancel() {
        disposable?.dispose()
    }

    override fun isRetryable(): Boolean = false

    override fun toString(): String = "TaskUpdateMsgViaCache(msgLocalIds=$msgLocalIds)"

    companion object {
        @JvmField
        val logger: ImLogger = MsgListComponent.logger
    }

    // Local id of the last incoming message with a positive local id, or -1
    private fun findLastCachedLocalId(history: StateHistory): Int {
        // Scans from the end of the current list, so the newest matching message wins; messages
        // without a positive local id are skipped.
        return history
            .history
            .list
            .lastOrNull { it.localId > 0 && it.isIncoming }
            ?.localId
            ?: -1
    }

    private fun mergeMsgs(engine: ImEngine, history: StateHistory, collection: IntCollection): UpdateMsgViaCacheTask {
        // The messages are looked up by local id, not by server id.
        val msgsExt = engine.submitBlocking(this, MsgGetByIdExtCmd(MsgIdType.LOCAL_ID, collection))
        val msgs = msgsExt.msgs
        val profiles = msgsExt.profiles

        val hasHistoryAfter = history.history.hasHistoryAfter
        val isLastMsgListShown = history.history.containsLatest()
        var hasNewIncomingMsgs = false
        val newHistory = StateHistory()
        newHistory.copyFrom(history)
        newHistory.updateProfiles(profiles)

        // The scan stops at the first incoming message, because one is enough to set the flag.
        for (v in msgs.values()) {
            if (v.isIncoming) {
                hasNewIncomingMsgs = true
                break
            }
        }

        // New messages are applied unless the list is being prepended while the latest messages
        // are off screen and more history exists after. For example, with prepend=true,
        // containsLatest()=false and hasHistoryAfter=true, only the profiles and adapter entries
        // change.
        val loadNewMsgs = isLastMsgListShown || !hasHistoryAfter || !prepend
        if (loadNewMsgs) {
            // Appends use mergeMsgs and prepends use putMsgs.
            if (!prepend)
                newHistory.mergeMsgs(msgs)
            else
                newHistory.putMsgs(msgs)

            if (hasNewIncomingMsgs) {
                // Taken from the old history, so it points at the last incoming message already
                // shown before this update, or -1 if there is none.
                val lastLocalId = findLastCachedLocalId(history)

                // An existing positive firstUnreadId is kept; it is only filled in when unset.
                if (newHistory.firstUnreadId <= 0) {
                    newHistory.firstUnreadId = lastLocalId
                }
            }

            // When the latest messages were already on screen, the list is marked as having
            // nothing newer, both in memory and in the cache.
            if (isLastMsgListShown) {
                newHistory.history.hasHistoryAfter = false
                newHistory.history.hasHistoryAfterCached = false
            }
        }

        // Adapter entries are rebuilt even when no messages were applied, so profile updates still
        // show.
        newHistory.adapterEntries = AdapterEntryList.create(newHistory.history, newHistory.readTill)

        return UpdateMsgViaCacheTask(newHistory, msgs)
    }

    private fun mergeSingle(imEngine: ImEngine, state: StateHistory, msgLocalIds: IntCollection): Single<UpdateMsgViaCacheTask> {
        // singleFrom defers the blocking mergeMsgs until the Single is subscribed.
        return RxUtil.singleFrom { mergeMsgs(imEngine, state, msgLocalIds) }
    }
}
