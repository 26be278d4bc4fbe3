/*
 * For each row type: the cache key of an item's index-th image, or null, and a priority for each
 * item.
 */
package com.vk.newsfeed.helpers.prefetch

import com.dalsaza.lite.ui.items.PostDisplayItem

/** What a feed row wants loaded ahead of showing: a cache key of the image (null: nothing) and how soon. */
abstract class PrefetchHelper {
    abstract fun getCacheKey(displayItem: PostDisplayItem, index: Int): String?
    abstract fun getPriority(displayItem: PostDisplayItem): Int
}
