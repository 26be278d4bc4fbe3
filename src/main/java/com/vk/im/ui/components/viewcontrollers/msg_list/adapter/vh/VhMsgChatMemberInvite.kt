/*
 * View holder whose Factory inflates the chat member invite layout without attaching it to parent,
 * because RecyclerView attaches item views itself.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase

class VhMsgChatMemberInvite(itemView: View) : VhBase(itemView) {

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): VhMsgChatMemberInvite {
            // The holder is built directly around the inflated view; nothing else is set up here.
            return VhMsgChatMemberInvite(inflater.inflate(R.layout.vkim_msg_list_item_msg_chat_member_invite, parent, false))
        }
    }
}
