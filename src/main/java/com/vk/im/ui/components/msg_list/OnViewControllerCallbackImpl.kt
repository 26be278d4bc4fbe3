/*
 * Turns the message list view's events into MsgListComponent calls. Selection, reading, loading,
 * audio, attaches and message actions go to the component, while member taps, replies and edits
 * also reach the host callback when one is set. Menu actions in onMsgAction reuse the gesture
 * methods, so a reply by swipe and a reply from the menu take one path.
 */
package com.vk.im.ui.components.msg_list

import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.log.ImLogger
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVcCallback
import com.vk.im.ui.reporters.ShareType

/** Hands what the message list's view reports to its component (and its host). */
internal class OnViewControllerCallbackImpl(private val component: MsgListComponent) : MsgListVcCallback {

    /**
     * The component keeps the dialog id as an Int, and it is widened to Long here.
     */
    override val dialogId: Long get() = component.getStateDialogId().toLong()

    override val logger: ImLogger get() = MsgListComponent.logger

    override fun onReloadRequested() = component.restartObserving()

    override fun onMsgSelectChanged(msg: Msg, selected: Boolean) = if (selected) component.selectMsg(msg) else component.deselectMsg(msg)

    override fun onMsgRead(msg: Msg) = component.markMsgAsRead(msg)

    /** A tap on a message: in selection, it joins or leaves it; else the host gets it. */
    override fun onItemClicked(item: Any?) {
        val msg = item as? Msg ?: return
        // Example: with two messages selected, tapping a third selects it and tapping a selected
        // one deselects it. With none selected, the tap goes to onMsgClick by local id.
        if (component.hasSelectedMsgs()) onMsgSelectChanged(msg, !component.isSelected(msg)) else component.onMsgClick(msg.localId)
    }

    override fun onSwipe(item: Any?, direction: Direction) {
        (item as? Msg)?.let { onMsgReply(it) }
    }

    override fun onMsgsVisible(msgs: Collection<Msg>) = component.markMsgsVisible(msgs)

    override fun onMemberClicked(member: Member) {
        component.getCallback()?.onMemberClick(member)
    }

    override fun onHeightChanged(newHeightPx: Int) {}

    override fun onNestedAttachClicked(parentMsg: Msg, parentNestedMsg: NestedMsg?, attach: Attach) {
        // The nested message owns the attach when there is one. Otherwise the parent must carry
        // user content, or the tap is dropped.
        val holder = parentNestedMsg ?: parentMsg as? WithUserContent ?: return
        component.onAttachClick(parentMsg, holder, attach)
    }

    override fun onNestedAttachLongClicked(parentMsg: Msg, parentNestedMsg: NestedMsg?, attach: Attach) = component.onMsgLongClick(parentMsg)

    override fun cancelUpload(attach: Attach) = component.cancelAttachUpload(attach)

    /**
     * The requested position is not used: this loads newer messages, just as reaching the bottom
     * does.
     */
    override fun onScrollRequested(position: Int) = component.loadNewerMsgs(this)

    /**
     * Sharing by button and forwarding from the menu differ only in the ShareType reported.
     */
    override fun shareMsg(msg: Msg) = component.forwardMsg(msg.localId, ShareType.BUTTON)

    override fun updateSticker(msg: Msg, sticker: Sticker) = component.updateSticker(msg, sticker)

    override fun onMsgForward(msg: Msg) = component.forwardMsg(msg.localId, ShareType.MENU)

    override fun onMsgReply(msg: Msg) {
        component.getCallback()?.onMsgReply(msg)
    }

    override fun onNestedMsgSelected(parentMsg: Msg, nestedMsg: NestedMsg) = component.onNestedMsgClick(nestedMsg)

    override fun onMsgEdit(msg: Msg) {
        // Only user messages can be edited, and the component enters editing before the host is
        // told.
        if (msg is MsgFromUser) {
            component.startMsgEdit(msg)
            component.getCallback()?.onMsgEdit(msg)
        }
    }

    override fun onReport() {}

    override fun onHide() {}

    override fun onScrolledToBottom() = component.loadNewerMsgs(this)

    override fun pauseAudio(holder: WithUserContent, attach: AttachAudio) = component.pauseAudio()

    override fun playAudio(holder: WithUserContent, attach: AttachAudio) = component.toggleAudioPlayback(holder, attach)

    /**
     * Seeking goes straight to the configured player; the holder and attach are not used.
     */
    override fun seekAudio(holder: WithUserContent, attach: AttachAudio, progress: Float) = component.getConfig().audioPlayer.seek(progress)

    override fun pauseAudioMsg(holder: WithUserContent, attach: AttachAudioMsg) = component.pauseAudioMsg()

    override fun playAudioMsg(holder: WithUserContent, attach: AttachAudioMsg) = component.playAudioMsgs(holder, attach)

    override fun seekAudioMsg(holder: WithUserContent, attach: AttachAudioMsg, progress: Float) = component.getConfig().audioMsgPlayer.seek(progress)

    override fun onMsgLongClick(msg: Msg) = component.onMsgLongClick(msg)

    override fun onLoadMoreRequested(direction: Direction) = component.loadHistoryMore(this, direction)

    override fun onMsgAction(action: MsgAction, msg: Msg) {
        when (action) {
            MsgAction.REPLY -> onMsgReply(msg)
            MsgAction.FORWARD -> onMsgForward(msg)
            MsgAction.COPY -> component.copyMsgText(msg.localId)
            MsgAction.EDIT -> onMsgEdit(msg)
            MsgAction.PIN -> component.startPinnedMsgAttach(msg)
            MsgAction.SELECT -> component.selectMsg(msg)
            MsgAction.RETRY -> component.retrySendMsg(msg.localId)
            // Plain deletion and spam share deleteMsg and are told apart by its flag; deletion for
            // everyone has its own call.
            MsgAction.DELETE -> component.deleteMsg(msg.localId, false)
            MsgAction.DELETE_FOR_ALL -> component.deleteMsgForAll(msg.localId)
            MsgAction.SPAM -> component.deleteMsg(msg.localId, true)
            MsgAction.HIDE_MSG -> {}
        }
    }
}
