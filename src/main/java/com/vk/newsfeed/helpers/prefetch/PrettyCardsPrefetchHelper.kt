/*
 * Keys on each index's image URL from the display item, with a fixed priority of 2, as for promo
 * buttons.
 */
package com.vk.newsfeed.helpers.prefetch

import com.dalsaza.lite.ui.items.PostDisplayItem

/** Loads ahead the card images of a pretty-cards row (type 49), after the rows nearer on screen. */
class PrettyCardsPrefetchHelper : PrefetchHelper() {
    override fun getCacheKey(displayItem: PostDisplayItem, index: Int): String? = displayItem.getImageUrl(index)
    override fun getPriority(displayItem: PostDisplayItem): Int = 2
}
