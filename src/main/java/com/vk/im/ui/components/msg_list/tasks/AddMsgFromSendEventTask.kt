/*
 * Adds freshly sent messages to the open message list as a queued UI task. run takes the
 * component's current history and adapter entries, merges the messages into them on the engine
 * scheduler, and delivers the resulting pair on the main thread. onSuccess writes both parts back
 * into the component state and notifies listeners. Only after that does it record the messages in
 * the engine's sent-message storage. A failure is only logged and leaves the state as it was.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.core.util.RxUtil
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.utils.ui_queue_task.subscribeSingleToTask
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask
import io.reactivex.android.schedulers.AndroidSchedulers

class AddMsgFromSendEventTask(
        private val component: MsgListComponent,
        private val msgList: List<Msg>)
    : UiQueueTask<Pair<MsgHistory, AdapterEntryList>>() {

    override fun run() {
        val state = component.getStateHistory()
        val msgHistory = state.history.copy()
        val list = state.adapterEntries
        // With no adapter entries yet, an empty list is used, so the merge always has a list to
        // append to.
        val list2 = list?.copy() ?: AdapterEntryList()
        // The merge runs on the engine scheduler and hands its result to the task there
        val single = RxUtil.toSingle { mergeIntoHistory(msgHistory, list2) }
                .subscribeOn(ImExecutors.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
        single.subscribeSingleToTask(this)
    }

    override fun onSuccess(result: Pair<MsgHistory, AdapterEntryList>) {
        val state = component.getStateHistory()
        state.history.set(result.first)
        state.adapterEntries = result.second
        state.scrollPosition = -1
        component.notifyStateChanged(this, true)
        component.notifyContentVisible(msgList)
        // This runs after both notifications, so the messages are recorded as sent only once the
        // state already shows them.
        component.getImEngine().environment.msgStorage.sentMsgs.addAll(msgList)
    }

    override fun onError(e: Throwable) {
        // Only logged, so the component state and its listeners never see a failed merge.
        MsgListComponent.logger.error(e)
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun toString(): String {
        return "TaskAddMsgFromSendEvent(msgs=$msgList)"
    }

    /**
     * If the current history reports more history after it, the result is a new history holding
     * only the sent messages, marked with hasHistoryBefore, and its entries are rebuilt from it.
     * Otherwise the messages are appended to a copy of the history, and the given entries are
     * extended with addMsgList. For example, a window scrolled back into older messages ends up
     * with just the sent messages.
     */
    private fun mergeIntoHistory(msgHistory: MsgHistory, list: AdapterEntryList): Pair<MsgHistory, AdapterEntryList> {
        val history: MsgHistory
        val entryList: AdapterEntryList
        if (msgHistory.hasHistoryAfter) {
            history = MsgHistory(msgList, hasHistoryBefore = true)
            entryList = AdapterEntryList.create(history)
        } else {
            history = msgHistory.copy()
            history.add(msgList)
            entryList = list.addMsgList(msgList)
        }
        return Pair(history, entryList)
    }
}
