package com.vk.newsfeed.helpers.prefetch

import com.dalsaza.lite.ui.items.PostDisplayItem

/**
 * Этот хелпер используется для элементов, которым ничего не нужно предзагружать
 */

class DummyPrefetchHelper : PrefetchHelper() {
    /**
     * Neither answer depends on the item, so one shared instance serves every type.
     */
    override fun getCacheKey(displayItem: PostDisplayItem, index: Int): String? = null
    override fun getPriority(displayItem: PostDisplayItem): Int = 0
}
