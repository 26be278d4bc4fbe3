/*
 * MsgListAdapter sets msg on every bind of a VhMsg, part rows included, so it names the message
 * the recycled row shows now.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.View
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase

/** A row that shows (a part of) a message: the message it is bound to. */
open class VhMsg(itemView: View) : VhBase(itemView) {
    var msg: Msg? = null
}
