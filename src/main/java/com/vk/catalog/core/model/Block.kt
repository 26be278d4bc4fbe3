/*
 * Base of the catalog's block models: it holds the type and title that every block carries and
 * writes them to a Serializer stream in the order the stream constructor reads them back.
 * Subclasses supply the counts, items and text.
 */
package com.vk.catalog.core.model

import com.vk.core.serialize.Serializer

/**
 * One block of a catalog section: its type and title, written first by every block; the kinds of block
 * say what they hold.
 */
abstract class Block : Serializer.StreamParcelableAdapter {

    enum class Type {
        FOOTER, LINKS, SLIDER
    }

    val type: Type
    val title: String

    constructor(type: Type, title: String) {
        this.type = type
        this.title = title
    }

    constructor(s: Serializer) {
        // The type is read by enum name, so a null string fails the !! and an unknown name makes
        // valueOf throw IllegalArgumentException; a null title becomes empty.
        type = Type.valueOf(s.readString()!!)
        title = s.readString() ?: ""
    }

    /**
     * Writes the type name and then the title, the order in which the Serializer constructor reads
     * them back.
     */
    override fun serializeTo(s: Serializer) {
        s.writeString(type.name)
        s.writeString(title)
    }

    /**
     * A LINKS block titled "Music" gets the id "LINKS:Music".
     */
    open fun getId(): String = "${type.name}:$title"

    /** The nested blocks that a block of blocks shows (a slider or grid); none by default. */
    open fun getBlocks(): MutableList<Block> = ArrayList()

    abstract fun getTotalCount(): Int
    abstract fun getItems(): List<*>
    abstract fun setItems(items: List<*>)
    abstract fun getCount(): Int
    abstract fun release()
    abstract fun getText(start: Int, end: Int): String?
    abstract fun getSpanCount(): Int
}
