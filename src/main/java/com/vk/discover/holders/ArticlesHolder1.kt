/*
 * Discover card that shows an item's articles through the shared group layout, building one
 * article holder per row. Items with no articles show no rows.
 */
package com.vk.discover.holders

import android.view.ViewGroup
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.newsfeed.entries.LatestNewsItem
import me.grishka.appkit.utils.V

class ArticlesHolder1(container: ViewGroup) : GroupItemsHolder<LatestNewsItem, ArticlesHolder>(container, V.a(6.0f)) {

    override fun getItems(item: DiscoverItem?): ArrayList<LatestNewsItem>? = item?.articles

    override fun bind(item: DiscoverItem?) {
        super.bind(item)
        bindArticles(item)
    }

    override fun createItemHolder(parent: ViewGroup): ArticlesHolder = ArticlesHolder(parent)

    companion object {

        private fun bindArticles(item: DiscoverItem?) {
        }
    }
}
