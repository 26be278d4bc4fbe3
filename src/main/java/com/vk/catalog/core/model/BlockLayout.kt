/*
 * A block that holds other blocks and hands out the same list as both its nested blocks and its
 * items. Its counts come from that list's size, and release is passed on to every nested block.
 */
package com.vk.catalog.core.model

/** A block of blocks laid out as a slider (one scrolling row) or a grid of [spanCount] rows. */
class BlockLayout(title: String, private val blocks: MutableList<Block>, private val layout: Layout, private val spanCount: Int) :
        Block(Block.Type.SLIDER, title) {

    enum class Layout { SLIDER, GRID }

    fun getLayout() = layout

    override fun getBlocks() = blocks

    override fun getTotalCount() = blocks.size
    override fun getItems() = blocks
    override fun setItems(items: List<*>) {}
    override fun getCount() = blocks.size
    override fun release() = blocks.forEach { it.release() }
    override fun getText(start: Int, end: Int): String? = title
    override fun getSpanCount() = spanCount
}
