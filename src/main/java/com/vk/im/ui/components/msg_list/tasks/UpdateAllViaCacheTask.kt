/*
 * Rebuilds the whole message-list state from the local cache. The work runs as a Single: it checks
 * that the dialog exists, reads cached history before the current "after" weight, reads the
 * delete-for-all flag and assembles a fresh StateHistory. The component's state is not touched
 * during this. Only onSuccess, delivered on ImExecutors.scheduler, copies the result into the
 * component's state and notifies the view. A missing dialog yields an empty Optional, and in that
 * case nothing changes.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.core.util.Optional
import com.vk.core.util.RxUtil
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogsDeleteForAllFlagGetCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.messages.MsgHistoryExtGetCmd
import com.vk.im.engine.commands.messages.MsgHistoryGetArgs
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Source
import com.vk.im.log.ImLogger
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.msg_list.StateHistory
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.utils.ui_queue_task.subscribeSingleToTask
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask

import io.reactivex.Single
import io.reactivex.disposables.Disposable

class UpdateAllViaCacheTask(
    private val component: MsgListComponent
) : UiQueueTask<Optional<StateHistory>>() {
    private var disposable: Disposable? = null

    override fun run() {
        val loadSingle: Single<Optional<StateHistory>> = loadSingle(component.getImEngine(), component.getStateHistory())

        // Only the delivery of the result is moved to ImExecutors.scheduler; the blocking engine
        // calls run when the Single is subscribed.
        val single = loadSingle.observeOn(ImExecutors.scheduler)

        disposable = single.subscribeSingleToTask(this)
    }

    override fun onSuccess(data: Optional<StateHistory>) {
        val history = data.get()
        // An empty Optional, which means the dialog was missing, leaves the state and view
        // untouched.
        if (history != null) {
            // Scroll parameters are captured before the state is overwritten, so the view can keep
            // its position after the change.
            val params = component.getViewController()?.captureScrollParams()

            // The new state is copied into the existing StateHistory object rather than replacing
            // the reference.
            component.getStateHistory().copyFrom(history)
            component.notifyStateChanged(this, scrollParams = params)
            component.notifyContentVisible(history.history.list)
        }
    }

    override fun onError(e: Throwable) {
        logger.error(e)

        component.getViewController()?.showError(e)
    }

    override fun onCancel() {
        disposable?.dispose()
    }

    override fun toString(): String {
        return "TaskUpdateAllViaCache()"
    }

    companion object {
        private val logger: ImLogger = MsgListComponent.logger
    }

    private fun loadSingle(imEngine: ImEngine, oldState: StateHistory): Single<Optional<StateHistory>> {
        // singleFrom defers loadState until subscription, so the blocking submitBlocking calls
        // happen inside the Single.
        return RxUtil.singleFrom { loadState(imEngine, oldState) }
    }

    private fun loadState(engine: ImEngine, history: StateHistory): Optional<StateHistory> {
        val dialogId = component.getStateDialogId()
        // Messages are read backward from this weight. Combined with the count below: with 35
        // messages shown, up to 35 are reread; with 5 shown, up to 20.
        val since = history.getWeightAfter()
        // reload at least as many messages as are currently shown
        val count = maxOf(history.history.list.count(), 20)

        val dialog = engine.submitBlocking(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId)))
        // If the dialog is not in the cache, no history is read and an empty result is returned.
        if (dialog.isMissing(dialogId)) {
            return Optional(null)
        }

        // This reads only from the cache, with no network wait, unlike the network refresh tasks.
        val msgsExt = engine.submitBlocking(this, MsgHistoryExtGetCmd(
            MsgHistoryGetArgs.Builder()
                .dialogId(dialogId)
                .since(since, Direction.BEFORE)
                .limit(count)
                .source(Source.CACHE)
                .build()
        ))
        val canDeleteForAll = engine.submitBlocking(this, DialogsDeleteForAllFlagGetCmd())

        // A copy is built so that the live state stays unchanged until onSuccess applies it.
        val newHistory = StateHistory()
        newHistory.copyFrom(history)
        newHistory.dialogValue.copyFrom(dialog.getValue(dialogId))
        newHistory.history = msgsExt.history
        newHistory.updateProfiles(msgsExt.profiles)
        newHistory.deleteForAll = canDeleteForAll
        // Adapter entries are rebuilt from the new history and the previous readTill, which the
        // copy keeps unchanged.
        newHistory.adapterEntries = AdapterEntryList.create(newHistory.history, history.readTill)

        return Optional(newHistory)
    }
}
