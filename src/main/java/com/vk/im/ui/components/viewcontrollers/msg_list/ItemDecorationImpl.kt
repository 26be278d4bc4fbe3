/*
 * Sets the gap below each message-list row by comparing that row's entry with the entry at the
 * next adapter position. The row is classed as a bubble or flat message, unread marker, date,
 * service or other entry. The next entry is classed the same way, and messages are also split by
 * whether they continue the row's group. The pair of classes then selects a dp value from
 * spacingTable.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.core.util.Screen
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class ItemDecorationImpl(private val adapter: MsgListAdapter) : RecyclerView.ItemDecoration() {

    companion object {
        /**
         * Compared directly with the difference of two Msg.date values, so grouped messages must
         * be less than this far apart.
         */
        private val groupIntervalMs = TimeUnit.MINUTES.toMillis(2)

        private enum class TypeTop(val id: Int) {
            MSG_BUBBLE(0),
            MSG_FLAT(1),
            DATE(2),
            UNREAD(3),
            SERVICE(4),
            ETC(5)
        }

        /**
         * Each id is a row index into spacingTable, and TypeTop ids are column indexes. Both must
         * stay in step with the table's eight rows and six columns.
         */
        private enum class TypeBottom(val id: Int) {
            MSG_BUBBLE_ANY(0),
            MSG_BUBBLE_GROUP(1),
            MSG_FLAT_ANY(2),
            MSG_FLAT_GROUP(3),
            DATE(4),
            UNREAD(5),
            SERVICE(6),
            ETC(7)
        }

        private fun dp(value: Int) = Screen.dp(value)

        // Отступ снизу: строка - тип нижней записи, столбец - тип верхней
        private val spacingTable = arrayOf(
                intArrayOf(dp(0), dp(0), dp(0), dp(0), dp(0), dp(0)),

                intArrayOf(dp(0), dp(5), dp(8), dp(8), dp(0), dp(8)),
                intArrayOf(dp(0), dp(1), dp(4), dp(8), dp(0), dp(8)),

                intArrayOf(dp(0), dp(5), dp(8), dp(8), dp(0), dp(8)),
                intArrayOf(dp(0), dp(1), dp(4), dp(8), dp(0), dp(8)),

                intArrayOf(dp(0), dp(5), dp(5), dp(0), dp(0), dp(0)),
                intArrayOf(dp(0), dp(5), dp(5), dp(0), dp(0), dp(0)),
                intArrayOf(dp(0), dp(5), dp(5), dp(0), dp(0), dp(0)))
    }

    private fun AdapterEntry.isBubbleEntry() = !isFlatMsg

    /**
     * Adapter entries of one message share a localId and get no gap between them. Both must be
     * message entries before the msg!! dereferences are reached.
     */
    private fun AdapterEntry.isSameMessage(another: AdapterEntry): Boolean {
        return isMsgEntry &&
                another.isMsgEntry &&
                msg!!.localId == another.msg!!.localId
    }

    // Сообщения этих типов отображаются без пузыря
    private val AdapterEntry.isFlatMsg: Boolean
        get() = if (msg != null && nestedMsg == null) {
            // Only an entry with its own msg and no nestedMsg reaches this check. An entry with a
            // nested message always counts as a bubble.
            when (type) {
                52,
                53,
                56,
                57,
                65,
                72 -> true
                else -> false
            }
        } else {
            false
        }

    /**
     * True only when both entries carry messages from the same sender dated less than
     * groupIntervalMs apart. Any entry without a msg breaks the group.
     */
    private fun isInSameGroup(a: AdapterEntry, b: AdapterEntry): Boolean {
        val aMsg = a.msg
        val bMsg = b.msg
        if (aMsg != null && bMsg != null) {
            val sameUser = aMsg.from == bMsg.from
            val maxIntervalExceeded = abs(aMsg.date - bMsg.date) < groupIntervalMs
            return sameUser && maxIntervalExceeded
        } else {
            return false
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val topEntryPosition = parent.getChildAdapterPosition(view)
        if (topEntryPosition == -1) {
            return
        }
        if (adapter.isFooterPosition(topEntryPosition)) {
            return
        }

        // Every non-footer position is expected to have an entry at the next position as well.
        val topEntry = adapter.getEntryOrNull(topEntryPosition)!!
        val bottomEntry = adapter.getEntryOrNull(topEntryPosition + 1)!!

        if (topEntry.isSameMessage(bottomEntry)) {
            return
        }

        val topType = when {
            topEntry.isMsgEntry -> {
                if (topEntry.isBubbleEntry()) {
                    TypeTop.MSG_BUBBLE
                } else {
                    TypeTop.MSG_FLAT
                }
            }
            // Unread is checked before date, so an entry that reports both is classed as unread.
            topEntry.isUnreadEntry -> TypeTop.UNREAD
            topEntry.isDateEntry -> TypeTop.DATE
            topEntry.isServiceEntry -> TypeTop.SERVICE
            else -> TypeTop.ETC
        }

        val bottomType = when {
            bottomEntry.isMsgEntry -> {
                val isBubble = bottomEntry.isBubbleEntry()
                val group = isInSameGroup(topEntry, bottomEntry)
                if (isBubble) {
                    if (group) {
                        TypeBottom.MSG_BUBBLE_GROUP
                    } else {
                        TypeBottom.MSG_BUBBLE_ANY
                    }
                } else {
                    if (group) {
                        TypeBottom.MSG_FLAT_GROUP
                    } else {
                        TypeBottom.MSG_FLAT_ANY
                    }
                }
            }
            bottomEntry.isUnreadEntry -> TypeBottom.UNREAD
            bottomEntry.isDateEntry -> TypeBottom.DATE
            bottomEntry.isServiceEntry -> TypeBottom.SERVICE
            else -> TypeBottom.ETC
        }

        // Row is the next entry's type and column is this row's type. For example, a flat message
        // (column 1) followed by a grouped bubble (row 2) gets dp(1), or dp(5) if the bubble is
        // ungrouped (row 1). A bubble row (column 0) gets 0 whatever follows.
        outRect.bottom = spacingTable[bottomType.id][topType.id]
    }
}
