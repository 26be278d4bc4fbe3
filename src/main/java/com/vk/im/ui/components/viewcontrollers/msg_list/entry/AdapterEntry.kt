/*
 * Describes one list row as a type code plus what it shows. AdapterEntryListBuilder makes the
 * rows, and MsgListAdapter picks a holder by type and binds it from the other fields. Only attach
 * can change after construction.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg

/**
 * One row of the message list: a date label, the unread boundary, a service row, or a part of a message
 * (of [nestedMsg] when it is set) of the given [type]: its text, one [attach], or a nested message with its
 * [nestedAttaches].
 */
class AdapterEntry(
    val type: Int,
    val msg: Msg? = null,
    val nestedMsg: NestedMsg? = null,
    /** The day that a date row labels, in ms. */
    val date: Long = 0L,
    var attach: Attach? = null,
    val nestedAttaches: MutableList<Attach>? = null
) {
    /**
     * Tests the range, so a type added between 50 and 99 counts as a message part with no change
     * here.
     */
    val isMsgEntry: Boolean get() = type in TYPE_MSG_FIRST..TYPE_MSG_LAST

    val isDateEntry: Boolean get() = type == TYPE_DATE

    val isUnreadEntry: Boolean get() = type == TYPE_UNREAD

    /**
     * Includes 10, the type of service rows with no holder of their own, such as a title change.
     */
    val isServiceEntry: Boolean get() = type in TYPE_SERVICE_FIRST..TYPE_SERVICE_LAST

    fun isDate(): Boolean = isDateEntry

    fun hasMsg(): Boolean = msg != null

    /** A date or unread row: it stands above the messages that it introduces. */
    fun isSeparator(): Boolean = isDateEntry || isUnreadEntry

    /** A row of the chat's content (a message's part or a service row), not a label between them. */
    val isChatViewable: Boolean get() = isMsgEntry || isServiceEntry

    /** The rows of one message share it (its local id); rows without a message have 0. */
    val groupKey: Int get() = msg?.localId ?: 0

    companion object {
        /**
         * Types stay below 256, since MsgListAdapter's stable id keeps the type in its low 8 bits.
         */
        const val TYPE_DATE = 1
        /**
         * Drawn as a text row with empty text.
         */
        const val TYPE_UNREAD = 2
        /** The row after the last one. */
        const val TYPE_FOOTER = 3
        /** Service rows (chat events) take the types 10 to 49. */
        const val TYPE_SERVICE_FIRST = 10
        const val TYPE_SERVICE_PIN = 11
        const val TYPE_SERVICE_INVITE = 12
        const val TYPE_SERVICE_LEAVE = 13
        const val TYPE_SERVICE_LAST = 49
        /** Message parts take the types 50 to 99; 50 is a message's text. */
        const val TYPE_MSG_FIRST = 50
        const val TYPE_MSG_TEXT = 50
        /**
         * Used for attaches with no row type of their own; drawn as text showing the attach's
         * summary.
         */
        const val TYPE_MSG_ATTACH = 51
        /** Shown without a bubble: a sticker, a gift of stickers, a photo. */
        const val TYPE_MSG_STICKER = 52
        const val TYPE_MSG_GIFT_STICKERS = 53
        /**
         * Drawn as a text row showing the nested message's text.
         */
        const val TYPE_MSG_NESTED = 54
        const val TYPE_MSG_AUDIO = 55
        const val TYPE_MSG_IMAGE = 56
        const val TYPE_MSG_DOC = 58
        const val TYPE_MSG_WALL_REPLY = 59
        const val TYPE_MSG_LAST = 99
    }
}
