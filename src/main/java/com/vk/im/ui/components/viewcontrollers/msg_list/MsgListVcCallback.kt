/*
 * Declares what the message-list view controller hands to its owner: the dialog it shows, a
 * logger, and one call per user action or list event, such as taps, swipes, selection, scrolling,
 * sharing, editing and audio playback. Every member except onMsgLongClick and onLoadMoreRequested
 * is abstract, so an implementer must answer each one. Those two default to doing nothing. The
 * interface keeps no state, and calls come in whatever order the user acts.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.log.ImLogger
import com.vk.im.ui.components.common.MsgAction

/** What the message list's view reports: taps, long taps, read and visible messages, its edges, playback. */
interface MsgListVcCallback {
    val dialogId: Long
    val logger: ImLogger

    fun onReloadRequested()
    fun onMsgSelectChanged(msg: Msg, selected: Boolean)
    fun onMsgRead(msg: Msg)
    /**
     * item is typed Any? and may be null, so an implementer has to test its type.
     */
    fun onItemClicked(item: Any?)
    fun onSwipe(item: Any?, direction: Direction)
    fun onMsgsVisible(msgs: Collection<Msg>)
    fun onMemberClicked(member: Member)
    fun onHeightChanged(newHeightPx: Int)
    fun onNestedAttachClicked(parentMsg: Msg, parentNestedMsg: NestedMsg?, attach: Attach)
    fun onNestedAttachLongClicked(parentMsg: Msg, parentNestedMsg: NestedMsg?, attach: Attach)
    fun cancelUpload(attach: Attach)
    fun onScrollRequested(position: Int)
    fun shareMsg(msg: Msg)
    fun updateSticker(msg: Msg, sticker: Sticker)
    fun onMsgForward(msg: Msg)
    fun onMsgReply(msg: Msg)
    fun onNestedMsgSelected(parentMsg: Msg, nestedMsg: NestedMsg)
    fun onMsgEdit(msg: Msg)
    fun onReport()
    fun onHide()
    fun onScrolledToBottom()
    /**
     * AdapterEntry's siblings AttachAudio and AttachAudioMsg each get their own pause, play and
     * seek calls; each call names the content holding the attach, and seek adds a Float progress.
     */
    fun pauseAudio(holder: WithUserContent, attach: AttachAudio)
    fun playAudio(holder: WithUserContent, attach: AttachAudio)
    fun seekAudio(holder: WithUserContent, attach: AttachAudio, progress: Float)
    fun pauseAudioMsg(holder: WithUserContent, attach: AttachAudioMsg)
    fun playAudioMsg(holder: WithUserContent, attach: AttachAudioMsg)
    fun seekAudioMsg(holder: WithUserContent, attach: AttachAudioMsg, progress: Float)
    fun onMsgAction(action: MsgAction, msg: Msg)

    /** A long tap on a message (a single message has no menu). */
    fun onMsgLongClick(msg: Msg) {}

    /** The list came near the oldest ([Direction.BEFORE]) or the newest loaded message (a single message has no more). */
    fun onLoadMoreRequested(direction: Direction) {}
}
