/*
 * Holds the ordered adapter entries of a message list and answers position queries on them: the
 * nearest message around a position, the first entry at or past a vkId, and where a read boundary
 * lands. Entries come from AdapterEntryListBuilder through create or addMsgList. The constructors
 * and copy() copy only references, so copies share entry objects and replaceAttach through one
 * list shows in every copy.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgHistory

class AdapterEntryList() {

    companion object {
        fun create(msgHistory: MsgHistory, initialPosition: Int = -1): AdapterEntryList {
            val builder = AdapterEntryListBuilder
            val entries = builder.build(msgHistory, initialPosition)
            return AdapterEntryList(entries)
        }
    }

    private val entries = ArrayList<AdapterEntry>()

    constructor(list: AdapterEntryList) : this() {
        entries.addAll(list.entries)
    }

    constructor(list: List<AdapterEntry>) : this() {
        entries.addAll(list)
    }

    private fun findMsgBefore(position: Int): Msg? {
        // A position past the end starts at the last entry, e.g. size 5 and position 9 start at
        // index 4; a negative position gives an empty range and null.
        for (i in Math.min(position, size - 1) downTo 0) {
            val entry = getEntry(i)
            if (entry.hasMsg()) {
                return entry.msg
            }
        }
        return null
    }

    private fun findMsgAfter(position: Int): Msg? {
        // A negative position starts at 0; a position at or past size gives null.
        for (i in Math.max(0, position) until size) {
            val entry = getEntry(i)
            if (entry.hasMsg()) {
                return entry.msg
            }
        }
        return null
    }

    fun findMsg(position: Int, direction: Direction) = when (direction) {
        Direction.BEFORE -> findMsgBefore(position)
        Direction.AFTER -> findMsgAfter(position)
    }

    fun findIndexByTime(time: Int): Int {
        val count = size
        (0 until count).forEach { i ->
            val msg = getEntry(i).msg
            // Returns the first index in list order whose message vkId is at least time, or -1
            // when none is; entries without a message are skipped.
            if (msg != null && msg.getVkId() >= time) {
                return i
            }
        }
        return -1
    }

    fun findIndexBefore(msgVkId: Int): Int {
        var position = -1
        (size - 1 downTo 0).forEach { i ->
            val msg = getEntry(i).msg
            // return@forEach only skips this entry, so entries without a message and sending or
            // failed messages never become the result.
            if (msg == null || msg.isSending() || msg.isFailed()) {
                return@forEach
            }
            // This returns from findIndexBefore, not just the lambda, with the last qualifying
            // index seen above i. For vkIds 10, 20, 30, 40 at indices 0..3 and msgVkId 25,
            // position becomes 3, then 2, and index 1 returns 2.
            if (msg.getVkId() <= msgVkId) {
                return position
            }
            position = i
        }
        // Reached when no qualifying message is at or below msgVkId: the lowest qualifying index,
        // or -1 if none qualify.
        return position
    }

    fun findPositionForDialog(dialog: Dialog): Int {
        return adjustPosition(dialog.getReadTillMsgVkId())
    }

    fun isEmpty2(): Boolean {
        return entries.isEmpty()
    }

    fun getEntry(index: Int) = entries[index]

    fun getEntryOrNull(index: Int) = entries.getOrNull(index)

    val size: Int
        get() = entries.size

    fun isLast(position: Int) = position == lastIndex

    val lastIndex: Int
        get() = size - 1

    val lastEntry: AdapterEntry
        get() = entries.last()

    /**
     * Matches by localId and replaces every hit, both the entry's own attach and inside its nested
     * attach list. It mutates the entries in place and returns whether anything changed.
     */
    fun replaceAttach(attach: Attach): Boolean {
        var isChanged = false

        var i = 0
        val n = size
        while (i < n) {
            val entry = getEntry(i)

            // Correct entry attaches
            val entryAttach = entry.attach
            if (entryAttach != null && entryAttach.localId == attach.localId) {
                entry.attach = attach
                isChanged = true
            }

            // Correct entry NestedMsg attaches
            val entryAttaches = entry.nestedAttaches
            if (entryAttaches != null && !entryAttaches.isEmpty()) {
                var k = 0
                val entryAttachesSize = entryAttaches.size
                while (k < entryAttachesSize) {
                    val nestedMsgAttach = entryAttaches[k]
                    if (nestedMsgAttach.localId == attach.localId) {
                        entryAttaches[k] = attach
                        isChanged = true
                    }
                    k++
                }
            }
            i++
        }
        return isChanged
    }

    fun addMsgList(msgList: List<Msg>): AdapterEntryList {
        AdapterEntryListBuilder.appendMsgs(entries, msgList)
        return this
    }

    fun copy(): AdapterEntryList {
        return AdapterEntryList(this)
    }

    fun clear() {
        entries.clear()
    }

    fun adjustPosition(newPosition: Int): Int {
        val index = findIndexBefore(newPosition)
        // Steps back one index when the entry before is a separator, so the separator stays with
        // its message. When index is -1 or 0 there is no such entry, and index is returned
        // unchanged.
        val entryBefore = getEntryOrNull(index - 1)
        return if (entryBefore != null && entryBefore.isSeparator()) {
            index - 1
        } else {
            index
        }
    }
}
