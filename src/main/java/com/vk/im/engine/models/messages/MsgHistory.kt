package com.vk.im.engine.models.messages

/**
 * A page of a dialog's history, oldest first, with whether more history lies before and after it, and
 * whether the cache that gave it is stale.
 */
class MsgHistory(
    val list: List<Msg> = emptyList(),
    val hasHistoryBefore: Boolean = false,
    val hasHistoryAfter: Boolean = false,
    private val dirty: Boolean = false
) {
    fun size(): Int = list.size

    fun isEmpty(): Boolean = list.isEmpty()

    fun isDirty(): Boolean = dirty

    fun containsVkId(vkId: Int): Boolean = list.any { it.vkId == vkId }

    override fun equals(other: Any?): Boolean = other is MsgHistory && list == other.list &&
        hasHistoryBefore == other.hasHistoryBefore && hasHistoryAfter == other.hasHistoryAfter && dirty == other.dirty

    override fun hashCode(): Int = list.hashCode()

    override fun toString(): String =
        "MsgHistory(list=$list, hasHistoryBefore=$hasHistoryBefore, hasHistoryAfter=$hasHistoryAfter, dirty=$dirty)"
}

/** Whether the server holds no history for a dialog, as known at the history id [endHistoryId]. */
data class MsgHistoryOnServerIsEmpty(val dialogId: Int, val isEmpty: Boolean, val endHistoryId: Int)
