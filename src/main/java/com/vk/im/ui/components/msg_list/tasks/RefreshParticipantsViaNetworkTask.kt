/*
 * A queue task that fetches profiles for a fixed set of ids straight from the network and merges
 * them into the message list's state. The request waits for the network and carries the component
 * tag. Its result is delivered on ImExecutors.scheduler. On success the profiles are merged and
 * the component is told the task is done. On error the failure is logged, reported and shown.
 * Cancelling disposes the subscription and also reports the task as done.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.internal.causation.CauseProducer2
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.utils.ui_queue_task.subscribeSingleToTask
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask

import io.reactivex.disposables.Disposable

class RefreshParticipantsViaNetworkTask(
    private val component: MsgListComponent,
    private val ids: ProfilesIds
) : UiQueueTask<ProfilesInfo>() {
    private var disposable: Disposable? = null

    override fun run() {
        // The history state is marked with one pending load before the request starts.
        component.getStateHistory().pendingCount = 1

        val cmd = ProfilesGetCmd(
            ProfilesInfoGetArgs.Builder()
                .ids(ids)
                .source(Source.NETWORK)
                .awaitNetwork(true)
                .changerTag(component.getComponentTag())
                .build()
        )
        val single = component.getImEngine().submitSingle(this, cmd)
            .observeOn(ImExecutors.scheduler)
        // The subscription is stored so that onCancel can dispose it.
        disposable = single.subscribeSingleToTask(this)
    }

    override fun onSuccess(data: ProfilesInfo) {
        // The fetched profiles are merged into the existing profilesInfo instead of replacing it.
        component.getStateHistory().profilesInfo.merge(data)

        component.onTaskDone(this)
    }

    override fun onError(e: Throwable) {
        MsgListComponent.logger.error(e)

        component.notifyLoadFailed(CauseProducer2.create(this, e))

        component.getViewController()?.showError(e)
    }

    override fun onCancel() {
        disposable?.dispose()
        component.onTaskDone(this)
    }

    override fun toString(): String {
        return "TaskRefreshParticipantsViaNetwork"
    }
}
