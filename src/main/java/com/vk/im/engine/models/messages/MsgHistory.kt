/*
 * Holds a page of a dialog's messages, with flags for more history on either side, and is changed
 * in place. add appends newer messages. mergeMsgs swaps in the new states of messages already on
 * the page. putMsgs does both and then orders everything by weight. Messages are matched by local
 * id throughout, and set turns this page into a copy of another, with copy and clear built on it.
 */
package com.vk.im.engine.models.messages

import com.vk.im.engine.models.EntityIntMap

/**
 * A page of a dialog's history, oldest first, with whether more history lies before and after it (and whether
 * the cache has it), and whether the cache that gave it is stale. A screen's copy is changed in place as
 * messages come and change.
 */
class MsgHistory(
    list: List<Msg> = emptyList(),
    var hasHistoryBefore: Boolean = false,
    var hasHistoryAfter: Boolean = false,
    private var dirty: Boolean = false
) {
    var list: List<Msg> = list
        private set

    /** More history before (after) the page is in the cache already. */
    var hasHistoryBeforeCached = false
    var hasHistoryAfterCached = false

    fun size(): Int = list.size

    fun isEmpty(): Boolean = list.isEmpty()

    fun isDirty(): Boolean = dirty

    /**
     * Staleness and dirtiness read the same flag.
     */
    fun isExpired(): Boolean = dirty

    /** Nothing more to load on either side. */
    fun isFull(): Boolean = !hasHistoryBefore && !hasHistoryAfter

    /**
     * With no more history after the page, its last message is the dialog's newest.
     */
    fun containsLatest(): Boolean = !hasHistoryAfter

    fun containsVkId(vkId: Int): Boolean = list.any { it.vkId == vkId }

    fun containsMsg(localId: Int): Boolean = list.any { it.localId == localId }

    fun indexOfMsg(localId: Int): Int = list.indexOfFirst { it.localId == localId }

    /** The message is the user's own or was read. */
    fun isRead(localId: Int): Boolean = list.firstOrNull { it.localId == localId }?.let { !it.isIncoming || it.isRead } ?: false

    fun copy(): MsgHistory = MsgHistory().also { it.set(this) }

    fun set(other: MsgHistory) {
        // The list is copied, so the two pages don't share one list object.
        list = ArrayList(other.list)
        hasHistoryBefore = other.hasHistoryBefore
        hasHistoryAfter = other.hasHistoryAfter
        hasHistoryBeforeCached = other.hasHistoryBeforeCached
        hasHistoryAfterCached = other.hasHistoryAfterCached
        dirty = other.dirty
    }

    fun clear() = set(MsgHistory())

    /** Newer messages at the end. */
    fun add(msgs: List<Msg>) {
        // A message whose local id is already on the page is left out; the others go at the end in
        // the given order, without sorting.
        list = list + msgs.filter { !containsMsg(it.localId) }
    }

    /** The messages of [msgs] that the page has, in their new state. */
    fun mergeMsgs(msgs: EntityIntMap<Msg>) {
        // Messages that msgs lacks stay as they are, and the page's order and length don't change.
        list = list.map { msgs.get(it.localId) ?: it }
    }

    /** The messages of [msgs]: those the page has in their new state, the others put in by weight. */
    fun putMsgs(msgs: EntityIntMap<Msg>) {
        mergeMsgs(msgs)
        // Sorts the merged page together with the messages it lacked by weight; sortedBy is
        // stable, so equal weights keep their order. For example, weights [10, 20] plus a new
        // message of weight 15 give [10, 15, 20].
        list = (list + msgs.values().filter { !containsMsg(it.localId) }).sortedBy { it.weight }
    }

    /**
     * The cached flags are left out of equals, and hashCode uses the list alone.
     */
    override fun equals(other: Any?): Boolean = other is MsgHistory && list == other.list &&
        hasHistoryBefore == other.hasHistoryBefore && hasHistoryAfter == other.hasHistoryAfter && dirty == other.dirty

    override fun hashCode(): Int = list.hashCode()

    override fun toString(): String =
        "MsgHistory(list=$list, hasHistoryBefore=$hasHistoryBefore, hasHistoryAfter=$hasHistoryAfter, dirty=$dirty)"
}

/** Whether the server holds no history for a dialog, as known at the history id [endHistoryId]. */
data class MsgHistoryOnServerIsEmpty(val dialogId: Int, val isEmpty: Boolean, val endHistoryId: Int)
