/*
 * Rebuilds its vertical list on every bind. It removes the old lines, then adds one TextView per
 * article of a LatestNews entry with the article's title. A tap passes the article's url and this
 * row's ref to LinkUtils.openLink.
 */
package com.vk.newsfeed.holders

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.utils.LinkUtils
import com.vk.dto.newsfeed.entries.LatestNews
import com.vk.dto.newsfeed.entries.NewsEntry

/** The articles of a latest-news block, a line each; a tap opens the article. */
class LatestNewsItemHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.item_latest_news, parent) {

    private val list = itemView as LinearLayout

    override fun bind(item: NewsEntry) {
        // The list is cleared first so a recycled row keeps no lines from its previous block. An
        // entry that is not LatestNews, or has no items, leaves the list empty.
        list.removeAllViews()
        (item as? LatestNews)?.items?.forEach { news ->
            val line = TextView(list.context)
            line.id = R.id.title
            line.text = news.title
            line.setOnClickListener { LinkUtils.openLink(parent.context, news.url, ref, null) }
            list.addView(line)
        }
    }
}
