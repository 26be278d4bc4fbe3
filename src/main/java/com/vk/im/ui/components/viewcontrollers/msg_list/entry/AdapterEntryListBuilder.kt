package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgHistory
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
        var last = entries.lastOrNull { it.hasMsg() }?.msg
        var unreadShown = readTill <= 0 || entries.any { it.isUnreadEntry }
        for (msg in msgs) {
            val day = dayOf(msg.time)
            if (last == null || dayOf(last.time) != day) entries.add(AdapterEntry(AdapterEntry.TYPE_DATE, date = day))
            if (!unreadShown && msg.isIncoming && msg.vkId > readTill) {
                entries.add(AdapterEntry(AdapterEntry.TYPE_UNREAD))
                unreadShown = true
            }
            addParts(entries, msg)
            last = msg
        }
    }

    private fun addParts(entries: ArrayList<AdapterEntry>, msg: Msg) {
        if (msg !is MsgFromUser) {
            entries.add(AdapterEntry(AdapterEntry.TYPE_SERVICE_FIRST, msg))
            return
        }
        if (msg.text.isNotEmpty() || (msg.attachList.isEmpty() && msg.nestedList.isEmpty())) {
            entries.add(AdapterEntry(AdapterEntry.TYPE_MSG_TEXT, msg))
        }
        msg.attachList.forEach { entries.add(AdapterEntry(AdapterEntry.TYPE_MSG_ATTACH, msg, attach = it)) }
        msg.nestedList.forEach { entries.add(AdapterEntry(AdapterEntry.TYPE_MSG_NESTED, msg, it, nestedAttaches = it.attachList)) }
    }

    /** The start of the local day of [time], in ms. */
    private fun dayOf(time: Long): Long = Calendar.getInstance().run {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }
}
