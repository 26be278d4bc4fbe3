/*
 * Holds one feed row's data for the adapters. Both viewType and kind() return the type given at
 * construction, and @JvmOverloads gives Java a constructor without the image list.
 */
package com.dalsaza.lite.ui.items

import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * One row of the feed list: the feed entry it belongs to, the entry it shows (and a second one, e.g. the post of a
 * repost), its view type and the images the list loads ahead for it.
 */
open class PostDisplayItem @JvmOverloads constructor(
    @JvmField val primary: NewsEntry,
    @JvmField val secondary: NewsEntry?,
    @JvmField val type: Int,
    private val images: List<String> = emptyList()
) {
    /** The entry the row shows; an update of the entry puts its newer copy here. */
    @JvmField var entry: NewsEntry = secondary ?: primary

    /** The columns the row takes in a grid; -1: the whole width. */
    @JvmField var span = -1

    val viewType: Int
        get() = type

    /** The row's place in its list and the list it is in (e.g. "feed"), for tracking. */
    @JvmField var index = 0
    @JvmField var source: String? = null

    val imageCount: Int
        get() = images.size

    /**
     * Out-of-range indexes give null rather than throwing: with two images, index 2 or -1 returns
     * null.
     */
    fun getImageUrl(image: Int): String? = images.getOrNull(image)

    fun kind() = type
}
