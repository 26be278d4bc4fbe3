/*
 * Declares the content shared by user messages, pinned messages and nested messages, and gives
 * default helpers over it. The attach helpers work on this message's attachList. When recursive,
 * they walk nestedList depth first, with each nested message applying the same helper to its own
 * nested list. What the setters do is up to each implementation; replaceAttaches assigns a new
 * list through attachList's setter.
 */
package com.vk.im.engine.models.messages

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.Attach

/** What a user wrote: text, title, attaches and forwarded or replied messages. */
interface WithUserContent {
    var time: Long
    var from: Member
    var text: String
    var title: String
    var attachList: MutableList<Attach>
    var nestedList: MutableList<NestedMsg>

    val hasAttaches: Boolean get() = attachList.isNotEmpty()
    val attaches: List<Attach> get() = attachList
    val hasNestedMsgs: Boolean get() = nestedList.isNotEmpty()
    /**
     * Nested messages are themselves WithUserContent, which is what lets the helpers recurse.
     */
    val nestedMsgs: List<WithUserContent> get() = nestedList

    /** A title or a replied message is drawn above the attaches. */
    val hasTopContent: Boolean get() = title.isNotBlank() || nestedList.any { it.type == NestedMsg.Type.REPLY }
    /** Text or forwarded messages are drawn below the attaches. */
    val hasBottomContent: Boolean get() = text.isNotBlank() || nestedList.any { it.type == NestedMsg.Type.FWD }

    fun hasFwdAttaches(): Boolean = nestedList.any { it.type == NestedMsg.Type.FWD }

    /** Adds the attaches of class [cls] to [out]; [recursive] goes into nested messages. */
    fun <T : Attach> collectAttaches(cls: Class<T>, recursive: Boolean, out: MutableList<T>) {
        // Adds this message's own matches first, then each nested message's, in list order. For
        // example, attaches [x] plus a nested message holding [y] give [x, y] when recursive.
        attachList.filterIsInstanceTo(out, cls)
        if (recursive) {
            nestedList.forEach { it.collectAttaches(cls, true, out) }
        }
    }

    fun <T : Attach> collectAttaches(cls: Class<T>, recursive: Boolean): List<T> = ArrayList<T>().also { collectAttaches(cls, recursive, it) }

    fun <T : Attach> getAttaches(cls: Class<T>, recursive: Boolean): List<T> = collectAttaches(cls, recursive)

    fun hasAttach(cls: Class<out Attach>, recursive: Boolean = false): Boolean =
        attachList.any { cls.isInstance(it) } || (recursive && nestedList.any { it.hasAttach(cls, true) })

    /** Replaces each attach that [predicate] accepts by [transform]'s result; [recursive] goes into nested messages. */
    fun replaceAttaches(recursive: Boolean, predicate: (Attach) -> Boolean, transform: (Attach) -> Attach) {
        // A new list is assigned here, while nested messages are changed in place through their
        // own setters.
        attachList = attachList.map { if (predicate(it)) transform(it) else it }.toMutableList()
        if (recursive) {
            nestedList.forEach { it.replaceAttaches(true, predicate, transform) }
        }
    }
}
