package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg

/**
 * One row of the message list: a date label, the unread boundary, a service row, or a part of a message
 * (of [nestedMsg] when it is set) of the given [type].
 */
class AdapterEntry(
    val type: Int,
    val msg: Msg? = null,
    val nestedMsg: NestedMsg? = null,
    /** The day that a date row labels, in ms. */
    val date: Long = 0L
) {
    val isMsgEntry: Boolean get() = type in TYPE_MSG_FIRST..TYPE_MSG_LAST

    val isDateEntry: Boolean get() = type == TYPE_DATE

    val isUnreadEntry: Boolean get() = type == TYPE_UNREAD

    val isServiceEntry: Boolean get() = type in TYPE_SERVICE_FIRST..TYPE_SERVICE_LAST

    fun isDate(): Boolean = isDateEntry

    companion object {
        const val TYPE_DATE = 1
        const val TYPE_UNREAD = 2
        /** The row after the last one. */
        const val TYPE_FOOTER = 3
        /** Service rows (chat events) take the types 10 to 49. */
        const val TYPE_SERVICE_FIRST = 10
        const val TYPE_SERVICE_LAST = 49
        /** Message parts take the types 50 to 99; 50 is a message's text. */
        const val TYPE_MSG_FIRST = 50
        const val TYPE_MSG_TEXT = 50
        const val TYPE_MSG_LAST = 99
    }
}
