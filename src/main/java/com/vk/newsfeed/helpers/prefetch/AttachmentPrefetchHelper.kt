/*
 * Keys on the row's image URL for the index, with a fixed priority of 3, shared with the image
 * grid helper.
 */
package com.vk.newsfeed.helpers.prefetch

import com.dalsaza.lite.ui.items.PostDisplayItem

/** Loads ahead the images of a single attachment row. */
class AttachmentPrefetchHelper : PrefetchHelper() {
    override fun getCacheKey(displayItem: PostDisplayItem, index: Int): String? = displayItem.getImageUrl(index)
    override fun getPriority(displayItem: PostDisplayItem): Int = 3
}
