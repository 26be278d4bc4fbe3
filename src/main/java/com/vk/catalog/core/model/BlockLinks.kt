/*
 * A links block over a fixed list of Link values; its id comes from the first link when there is
 * one, and its text joins link titles over a range.
 */
package com.vk.catalog.core.model

import com.vk.catalog.core.api.dto.Meta
import com.vk.dto.common.Image

/** A block of links (a row of the catalog: one link, e.g. a community). */
class BlockLinks(title: String, private val links: List<Link>) : Block(Block.Type.LINKS, title) {

    /** Where a link leads ([id]: a community's is negative), with its title, subtitle, image and meta. */
    class Link(val id: Int, private val title: String, private val subtitle: String?, private val url: String,
               private val image: Image, private val meta: Meta?) {
        fun getTitle() = title
        fun getSubtitle() = subtitle
        fun getUrl() = url
        fun getImage() = image
        fun getMeta() = meta
    }

    fun getLinks() = links

    /**
     * A block whose first link has id -20 gets the id "-20"; with no links it falls back to the
     * type-and-title id.
     */
    override fun getId() = links.firstOrNull()?.id?.toString() ?: super.getId()

    override fun getTotalCount() = links.size
    override fun getItems() = links
    override fun setItems(items: List<*>) {}
    override fun getCount() = links.size
    override fun release() {}
    /**
     * start is inclusive and end exclusive, as subList takes them, and titles are joined with ",
     * ", so links titled A and B give "A, B"; a range outside the list throws
     * IndexOutOfBoundsException.
     */
    override fun getText(start: Int, end: Int): String? = links.subList(start, end).joinToString { it.getTitle() }
    override fun getSpanCount() = 1
}
