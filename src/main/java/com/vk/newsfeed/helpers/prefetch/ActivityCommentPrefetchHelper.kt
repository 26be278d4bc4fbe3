/*
 * Uses the display item's image URL at each index as the cache key, with a fixed priority of 1.
 */
package com.vk.newsfeed.helpers.prefetch

import com.dalsaza.lite.ui.items.PostDisplayItem

/** Loads ahead the photo of a friend's comment under a post (type 19). */
class ActivityCommentPrefetchHelper : PrefetchHelper() {
    override fun getCacheKey(displayItem: PostDisplayItem, index: Int): String? = displayItem.getImageUrl(index)
    override fun getPriority(displayItem: PostDisplayItem): Int = 1
}
