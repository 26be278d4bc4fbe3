/*
 * Short text forms used for pinned messages. Each formatter takes its labels and plurals from the
 * context's resources.
 */
package com.vk.im.ui.formatters

import android.content.Context
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.content.MoneyRequest
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.R
import java.text.SimpleDateFormat
import java.util.Locale

/** A pinned message's time: its day ("Today", "5 March"...) and the time of day. */
class PinnedMsgTimeFormatter(context: Context) {
    private val dateFormatter = MsgDateFormatter(context)
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Gives "<day> HH:mm", the day coming from MsgDateFormatter.
     */
    fun format(time: Long): String = StringBuffer().also { dateFormatter.format(time, it) }.append(' ').append(timeFormat.format(time)).toString()
}

/** A message's attaches in a few words: how many there are. */
class MsgAttachFormatter(private val context: Context) {
    /**
     * Only the count is used: three attaches of any kind give the plural form for 3.
     */
    fun format(attaches: List<Attach>): CharSequence =
        context.resources.getQuantityString(R.plurals.vkim_msg_attaches, attaches.size, attaches.size)
}

/** A message's replied or forwarded messages in a few words. */
class MsgNestedFormatter(private val context: Context) {
    fun format(msg: WithUserContent, type: NestedMsg.Type): CharSequence {
        val count = msg.nestedList.count { it.type == type }
        // Replies get one fixed label whatever their number. Forwards use the plural for the count
        // of nested items of that type: 3 forwards among 4 nested items give the form for 3.
        return if (type == NestedMsg.Type.REPLY) context.getString(R.string.vkim_msg_reply)
        else context.resources.getQuantityString(R.plurals.vkim_msg_fwd, count, count)
    }
}

/** Emoji in a text: the platform draws them as they are. */
class EmojiFormatter {
    fun format(text: CharSequence): CharSequence = text
}

/** A money request in a few words. */
object MoneyRequestFormatter {
    /**
     * The same fixed label for any request, null included.
     */
    fun format(context: Context, request: MoneyRequest?): CharSequence = context.getString(R.string.vkim_msg_money_request)
}
