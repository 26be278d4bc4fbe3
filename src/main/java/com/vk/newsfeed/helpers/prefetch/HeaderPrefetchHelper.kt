/*
 * Prefers the owner's photo, ignoring the index, when the primary item is Ownable and its owner
 * has a photo. Otherwise it uses the indexed image URL. Its priority of 4 is the highest here.
 */
package com.vk.newsfeed.helpers.prefetch

import com.dalsaza.lite.ui.items.PostDisplayItem
import com.vk.dto.newsfeed.Ownable

/** Loads ahead, first of all, the owner's photo of a post header row (types 0 and 20). */
class HeaderPrefetchHelper : PrefetchHelper() {
    override fun getCacheKey(displayItem: PostDisplayItem, index: Int): String? =
        (displayItem.primary as? Ownable)?.getOwner()?.photo ?: displayItem.getImageUrl(index)

    override fun getPriority(displayItem: PostDisplayItem): Int = 4
}
