package com.vk.im.ui.components.viewcontrollers.msg_list

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList

object LastVisibleMsgHelper {

    /**
     * Идёт вверх от последней видимой позиции и возвращает сообщение первой записи из другой группы,
     * вью которой заканчивается выше нижнего края списка
     */
    @JvmStatic
    fun findLastVisibleMsg(layoutManager: LinearLayoutManager, recyclerView: RecyclerView,
                           history: AdapterEntryList, firstVisibleChatViewablePosition: Int, lastVisibleChatViewablePosition: Int): Msg? {
        // Returns the message of the first entry above that belongs to another group and whose
        // view ends above the bottom edge of the list.
        val lastVisibleEntry = history.getEntryOrNull(lastVisibleChatViewablePosition)

        // Only the very last entry of the history may be returned directly, because nothing below
        // it can cover it.
        if (lastVisibleChatViewablePosition == (history.size - 1) && lastVisibleEntry!!.isChatViewable) {
            // находится в самом конце ленты - может быть виден
            return lastVisibleEntry.msg
        }

        for (i in lastVisibleChatViewablePosition - 1 downTo firstVisibleChatViewablePosition) {
            val entry = history.getEntryOrNull(i)
            val viewHolder = layoutManager.findViewByPosition(i)

            // A missing entry also counts as a group boundary; in that case the result is null.
            val isEndOfGroup = entry == null || entry.groupKey != lastVisibleEntry!!.groupKey
            // A position with no laid-out view is treated as ending off screen, so it is never
            // chosen.
            val isEnoughTopSpace = (viewHolder?.bottom ?: Integer.MAX_VALUE) < recyclerView.height
            if (isEndOfGroup && isEnoughTopSpace) {
                // мы дошли до пустого места
                return entry?.msg
            }
        }

        return null
    }

}
