/*
 * View holder whose bind override has an empty body, so binding leaves its view unchanged.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.View
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs

class VhUnreadFrom(itemView: View) : VhBase(itemView) {

    companion object

    override fun bind(bindArgs: VhBindArgs) {
    }
}
