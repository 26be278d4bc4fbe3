package com.vk.im.engine.utils

import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgHistory

/** Joins two pages of one dialog's history. */
object ImMsgHistoryMerger {

    /**
     * The messages of both, one per local id (the copy in [new] wins), oldest first. On each side, more history
     * lies there (and is cached) when the page that reaches furthest on that side says so. An empty [new] changes nothing.
     */
    fun merge(old: MsgHistory, new: MsgHistory): MsgHistory {
        if (new.isEmpty()) return old
        if (old.isEmpty()) return new
        val byLocalId = LinkedHashMap<Int, Msg>()
        old.list.forEach { byLocalId[it.localId] = it }
        new.list.forEach { byLocalId[it.localId] = it }
        val list = byLocalId.values.sortedBy { it.weight }
        val first = if (new.list.first().weight <= old.list.first().weight) new else old
        val last = if (new.list.last().weight >= old.list.last().weight) new else old
        return MsgHistory(list, first.hasHistoryBefore, last.hasHistoryAfter, old.isDirty() || new.isDirty()).also {
            it.hasHistoryBeforeCached = first.hasHistoryBeforeCached
            it.hasHistoryAfterCached = last.hasHistoryAfterCached
        }
    }
}
