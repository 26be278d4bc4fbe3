/*
 * View holder whose Factory inflates the pin layout without attaching it to parent, because
 * RecyclerView attaches item views itself.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase

class VhMsgPin(itemView: View) : VhBase(itemView) {

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): VhMsgPin {
            return VhMsgPin(inflater.inflate(R.layout.vkim_msg_list_item_msg_pin, parent, false))
        }
    }
}
