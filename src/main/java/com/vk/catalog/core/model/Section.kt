/*
 * Holds a section's blocks in one mutable list that callers can empty or extend; getBlocks hands
 * out that same list as read-only.
 */
package com.vk.catalog.core.model

/** A catalog section: the blocks it shows, in order. */
open class Section<B : Block>(private val blocks: MutableList<B> = ArrayList()) {

    fun getBlocks(): List<B> = blocks

    fun clear() {
        blocks.clear()
    }

    fun addBlocks(list: List<B>) {
        blocks.addAll(list)
    }
}
