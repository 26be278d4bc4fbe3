/*
 * Builds the message list's rows from messages in time order, and can extend an existing list with
 * newer ones. Each message may first add a date row when its local day differs from the previous
 * message's, then the single unread row, then its own rows. A message that is not from a user
 * becomes one service row. The types chosen here decide which holder MsgListAdapter creates.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachWallReply
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.MsgPin
import java.util.Calendar

/**
 * Turns messages (oldest first) into the list's rows: a date row where the day changes, the unread row
 * before the first incoming message past the read mark, then each message's parts (its text, each attach,
 * each nested message); a message that is not a user's is one service row.
 */
object AdapterEntryListBuilder {

    /** The rows of [history]; [readTill] is the vk id of the last read message (0 or less: no unread row). */
    fun build(history: MsgHistory, readTill: Int): List<AdapterEntry> {
        val entries = ArrayList<AdapterEntry>()
        append(entries, history.list, readTill)
        return entries
    }

    /** Adds the rows of [msgs], newer than those in [entries], at the end (no unread row). */
    fun appendMsgs(entries: ArrayList<AdapterEntry>, msgs: List<Msg>) = append(entries, msgs, 0)

    private fun append(entries: ArrayList<AdapterEntry>, msgs: List<Msg>, readTill: Int) {
        // The last row with a message is looked up, so appended rows continue the day comparison
        // from where the list ended.
        var last = entries.lastOrNull { it.hasMsg() }?.msg
        // There is at most one unread row: none is added when readTill is 0 or less, or when one
        // already exists.
        var unreadShown = readTill <= 0 || entries.any { it.isUnreadEntry }
        for (msg in msgs) {
            val day = dayOf(msg.time)
            // Example: a message at 23:50 followed by one at 00:10 gets a date row before the
            // second; a later message on that day gets none.
            if (last == null || dayOf(last.time) != day) entries.add(AdapterEntry(AdapterEntry.TYPE_DATE, date = day))
            // Example with readTill 100: incoming 99 is read and outgoing 101 is skipped, so the
            // row goes before incoming 102, and no further one follows.
            if (!unreadShown && msg.isIncoming && msg.vkId > readTill) {
                entries.add(AdapterEntry(AdapterEntry.TYPE_UNREAD))
                unreadShown = true
            }
            addParts(entries, msg)
            last = msg
        }
    }

    private fun addParts(entries: ArrayList<AdapterEntry>, msg: Msg) {
        // A service message gets one row and no text, attach or nested rows.
        if (msg !is MsgFromUser) {
            entries.add(AdapterEntry(serviceType(msg), msg))
            return
        }
        // A text row is added when there is text, or when nothing else would give the message a
        // row. Example: empty text with one photo gives only the image row.
        if (msg.text.isNotEmpty() || (msg.attachList.isEmpty() && msg.nestedList.isEmpty())) {
            entries.add(AdapterEntry(AdapterEntry.TYPE_MSG_TEXT, msg))
        }
        msg.attachList.forEach { entries.add(AdapterEntry(attachType(it), msg, attach = it)) }
        // Each nested message gets one row, with its attaches passed along as nestedAttaches.
        msg.nestedList.forEach { entries.add(AdapterEntry(AdapterEntry.TYPE_MSG_NESTED, msg, it, nestedAttaches = it.attachList)) }
    }

    /** The row type that shows [attach]. */
    private fun attachType(attach: Attach): Int = when (attach) {
        is AttachSticker -> AdapterEntry.TYPE_MSG_STICKER
        is AttachGiftStickersProduct -> AdapterEntry.TYPE_MSG_GIFT_STICKERS
        is AttachAudio -> AdapterEntry.TYPE_MSG_AUDIO
        is AttachImage -> AdapterEntry.TYPE_MSG_IMAGE
        is AttachDoc -> AdapterEntry.TYPE_MSG_DOC
        is AttachWallReply -> AdapterEntry.TYPE_MSG_WALL_REPLY
        else -> AdapterEntry.TYPE_MSG_ATTACH
    }

    /** The row type of a service message: a pin, an invite, a member gone, or another one. */
    private fun serviceType(msg: Msg): Int = when (msg) {
        is MsgPin -> AdapterEntry.TYPE_SERVICE_PIN
        is MsgChatMemberInvite -> AdapterEntry.TYPE_SERVICE_INVITE
        is MsgChatMemberKick -> AdapterEntry.TYPE_SERVICE_LEAVE
        else -> AdapterEntry.TYPE_SERVICE_FIRST
    }

    /** The start of the local day of [time], in ms. */
    private fun dayOf(time: Long): Long = Calendar.getInstance().run {
        // Calendar.getInstance uses the default time zone, so days follow the device's local
        // midnight.
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }
}
