/*
 * Takes each index's image URL from the display item as the cache key, at a fixed priority of 2.
 */
package com.vk.newsfeed.helpers.prefetch

import com.dalsaza.lite.ui.items.PostDisplayItem

/** Loads ahead the photos of the friend-recommendation carousel (type 13). */
class FriendsRecommendationsPrefetchHelper : PrefetchHelper() {
    override fun getCacheKey(displayItem: PostDisplayItem, index: Int): String? = displayItem.getImageUrl(index)
    override fun getPriority(displayItem: PostDisplayItem): Int = 2
}
