/*
 * Lets the message view report two kinds of tap to whoever shows it. An attach tap carries its
 * message and the nested message it sits in, or null when the attach belongs to the parent itself.
 */
package com.vk.im.ui.components.msg_view.content

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg

/** What the message view's content hands to its screen: taps on attaches and members. */
interface MsgViewContentComponentCallback {
    fun onAttachClick(parentMsg: Msg, nestedMsg: NestedMsg?, attach: Attach)
    fun onMemberClick(member: Member)
}
