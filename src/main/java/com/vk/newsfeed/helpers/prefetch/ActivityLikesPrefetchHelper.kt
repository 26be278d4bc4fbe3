/*
 * Keys prefetching on the display item's image URL for the index, at a fixed priority of 1, like
 * comment rows.
 */
package com.vk.newsfeed.helpers.prefetch

import com.dalsaza.lite.ui.items.PostDisplayItem

/** Loads ahead the photos of friends who liked a post (type 18). */
class ActivityLikesPrefetchHelper : PrefetchHelper() {
    override fun getCacheKey(displayItem: PostDisplayItem, index: Int): String? = displayItem.getImageUrl(index)
    override fun getPriority(displayItem: PostDisplayItem): Int = 1
}
