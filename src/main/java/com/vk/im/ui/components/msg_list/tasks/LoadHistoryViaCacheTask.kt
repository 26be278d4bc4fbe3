/*
 * Loads a page of message history from the cache as a queued UI task and applies it to the message
 * list component. run marks the history state as MORE. It then submits
 * MsgListLoadHistoryFromCacheCmd with the dialog id, start weight, direction, configured limit,
 * current history and readTill, and observes the result on the engine scheduler. onSuccess
 * replaces the dialog, history, entries and profiles in the state, returns the component to idle
 * and notifies listeners. onError shows the error and goes idle with the error as the cause.
 * onCancel disposes the subscription and goes idle.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.internal.causation.CauseProducer2
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.msg_list.StateHistory
import com.vk.im.ui.components.msg_list.model.HistoryFromCacheModel
import com.vk.im.ui.utils.ui_queue_task.subscribeSingleToTask
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask
import io.reactivex.disposables.Disposable

class LoadHistoryViaCacheTask(
        private val component: MsgListComponent,
        private val sinceWeight: Weight,
        private val direction: Direction,
        private val forceScroll: Boolean)
    : UiQueueTask<HistoryFromCacheModel>() {

    /**
     * Holds the subscription made in run so that onCancel can dispose it; it is null until run has
     * been called.
     */
    private var disposable: Disposable?  = null

    override fun run() {
        component.getStateHistory().state = StateHistory.State.MORE
        val single = component.getImEngine().submitSingle(this, MsgListLoadHistoryFromCacheCmd(component.getStateDialogId(), sinceWeight, direction,
                component.getConfig().msgLimit, component.getStateHistory().history.copy(), component.getStateHistory().readTill))
                .observeOn(ImExecutors.scheduler)
        disposable = single.subscribeSingleToTask(this)
    }

    override fun onSuccess(model: HistoryFromCacheModel) {
        val state = component.getStateHistory()
        val viewController = component.getViewController()

        // Read before the state is replaced, so the notification below carries the scroll position
        // from before the new page arrived.
        val position = viewController?.getScrollParams()

        state.dialogValue.copyFrom(model.dialogs.getValue(component.getStateDialogId()))

        state.history = model.history
        state.adapterEntries = model.entryList
        state.updateProfiles(model.profiles)

        component.setIdleState(this)
        component.logLoadSpace()
        // Loading is marked finished only for loads that asked for a forced scroll.
        if (forceScroll) {
            component.setLoadingFinished(this)
        }

        component.notifyStateChanged(this, scrollParams = position)
        component.notifyContentVisible(model.history.list)
    }

    override fun onError(e: Throwable) {
        log.error(e)
        val viewController = component.getViewController()
        viewController?.showError(e)
        // The cause wraps both this task and the error, so idle-state listeners can tell a failed
        // load from a completed one.
        component.setIdleState(CauseProducer2.create(this, e))
    }

    override fun onCancel() {
        disposable?.dispose()
        component.setIdleState(this)
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun toString(): String {
        return "TaskLoadHistoryViaCache(sinceWeight=$sinceWeight, direction=$direction)"
    }

    companion object {
        private val log = MsgListComponent.logger
    }
}
