/*
 * Holds the row of a member-left or member-removed message. MsgListAdapter sets msg and callback
 * on each bind, before serviceText gives this holder to the span on the member's name.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase

/** The row of a chat's "member left or was removed" message: the message it shows and where a tap on the member goes. */
class VhMsgChatMemberLeave(itemView: View) : VhBase(itemView) {
    var msg: MsgChatMemberKick? = null
    var callback: MsgListAdapterCallback? = null

    companion object Factory {
        /**
         * Inflated with attachToRoot false, since RecyclerView adds the view itself.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup): VhMsgChatMemberLeave {
            return VhMsgChatMemberLeave(inflater.inflate(R.layout.vkim_msg_list_item_msg_chat_member_leave, parent, false))
        }
    }
}
