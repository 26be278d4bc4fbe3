/*
 * Implemented by the host screen. OnViewControllerCallbackImpl reaches it through the component's
 * getCallback for member taps, replies and edits, and skips the call when no host is set.
 */
package com.vk.im.ui.components.msg_list

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent

/** What the message list hands to the screen that hosts it. */
interface MsgListComponentCallback {
    fun onMsgClick(msg: MsgFromUser)
    fun onMsgSelectionChanged(msgs: List<Msg>)
    /** The list stopped following its dialog (or will, once a history refresh still running ends). */
    fun onQuit(historyRefreshRequired: Boolean)
    fun onMsgAttachClick(msg: Msg, holder: WithUserContent, attach: Attach)
    fun onNestedMsgClick(msg: NestedMsg, profiles: ProfilesInfo)
    fun canEditMsgs(): Boolean
    fun onMsgReply(msg: Msg)
    fun onMsgEdit(msg: MsgFromUser)
    fun onMemberClick(member: Member)
}
