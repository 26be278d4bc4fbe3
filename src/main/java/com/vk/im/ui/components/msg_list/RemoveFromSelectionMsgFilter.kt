/*
 * Matches a message when its localId equals that of the captured message, ignoring every other
 * field.
 */
package com.vk.im.ui.components.msg_list

import com.vk.im.engine.models.messages.Msg

private class RemoveFromSelectionMsgFilter(private val msg: Msg) : (Msg) -> Boolean {
    override fun invoke(p1: Msg) = isSameMsg(p1)

    private fun isSameMsg(msg: Msg): Boolean {
        return msg.localId == this.msg.localId
    }
}
