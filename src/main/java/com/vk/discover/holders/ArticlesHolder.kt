/*
 * Binds one article row of the discover feed in the shared discover_item_row layout; a null item
 * sets a null title, which the TextView shows as empty.
 */
package com.vk.discover.holders

import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.dto.newsfeed.entries.LatestNewsItem
import com.dalsaza.lite.ui.holder.RecyclerHolder

/** One article of an articles block: its title. */
class ArticlesHolder(parent: ViewGroup) : RecyclerHolder<LatestNewsItem>(R.layout.discover_item_row, parent) {
    private val title: TextView = itemView.findViewById(R.id.discover_item_title)

    override fun bind(item: LatestNewsItem?) {
        title.text = item?.title
    }
}
