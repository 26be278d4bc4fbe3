/*
 * Prefetches by the row's image URL at each index. Its fixed priority, 1, is the same as the
 * activity rows'.
 */
package com.vk.newsfeed.helpers.prefetch

import com.dalsaza.lite.ui.items.PostDisplayItem

/** Loads ahead the image of an ad row (type 12), last. */
class AdPrefetchHelper : PrefetchHelper() {
    override fun getCacheKey(displayItem: PostDisplayItem, index: Int): String? = displayItem.getImageUrl(index)
    override fun getPriority(displayItem: PostDisplayItem): Int = 1
}
