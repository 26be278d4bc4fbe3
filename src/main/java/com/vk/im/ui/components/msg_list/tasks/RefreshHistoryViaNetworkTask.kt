/*
 * A queue task that reloads the current dialog's history over the network from a given weight and
 * direction by running MsgListRefreshHistoryCmd through the engine. Results are observed on
 * ImExecutors.scheduler. On success the component gets since and direction through
 * onHistoryRefreshed. On failure the error is logged, reported as a load failure and shown by the
 * view. Cancelling disposes the subscription and tells the component the task is done.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.internal.causation.CauseProducer2
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.utils.ui_queue_task.subscribeSingleToTask
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask

import io.reactivex.disposables.Disposable

class RefreshHistoryViaNetworkTask(
    private val component: MsgListComponent,
    private val since: Weight,
    private val direction: Direction
) : UiQueueTask<Unit>() {
    private var disposable: Disposable? = null

    override fun run() {
        // The component's history is marked as having one pending load before the request is
        // submitted.
        component.getStateHistory().pendingCount = 1

        val completable = component.getImEngine()
            .submitSingle(this, MsgListRefreshHistoryCmd(
                component.getStateDialogId(),
                since,
                direction,
                limit = component.getConfig().loadCount,
                changerTag = component.getComponentTag()
            ))
            .observeOn(ImExecutors.scheduler)
        // The subscription is kept so that onCancel can dispose it.
        disposable = completable.subscribeSingleToTask(this)
    }

    override fun onError(e: Throwable) {
        MsgListComponent.logger.error(e)

        component.notifyLoadFailed(CauseProducer2.create(this, e))

        component.getViewController()?.showError(e)
    }

    override fun onSuccess(data: Unit) {
        // The true flag is passed through to the component together with the weight and direction
        // the refresh started from.
        component.onHistoryRefreshed(this, since, direction, true)
    }

    override fun onCancel() {
        disposable?.dispose()
        component.onTaskDone(this)
    }

    /**
     * A failed refresh is not retried by the queue.
     */
    override fun isRetryable(): Boolean = false

    override fun toString(): String {
        return "TaskRefreshHistoryViaNetwork"
    }
}
