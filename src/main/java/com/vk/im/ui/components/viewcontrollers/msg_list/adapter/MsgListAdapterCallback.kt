/*
 * Declares where the parts of message rows send user actions: taps, long taps and upload taps on
 * an attach, plus audio play, pause and seek. MsgListAdapter hands one instance to every part and
 * leave row it binds.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent

/** What the parts of a message-list row report to the screen that shows the list. */
interface MsgListAdapterCallback {
    fun onAttachClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach)
    fun onAttachLongClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach)
    fun onAttachUploadClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach)
    fun onAudioPlay(content: WithUserContent, audio: AttachAudio)
    fun onAudioPause(content: WithUserContent, audio: AttachAudio)
    fun onAudioSeek(content: WithUserContent, audio: AttachAudio, percent: Float)
    /**
     * The only method with a default, which ignores the tap.
     */
    fun onMemberClick(member: Member) {}
}
