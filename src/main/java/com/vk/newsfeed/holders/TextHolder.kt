/*
 * Shows a post's text. Any other entry type, or a post with null text, sets an empty string, which
 * also clears what a recycled row showed before.
 */
package com.vk.newsfeed.holders

import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post

/** The text row of a post. */
class TextHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.feed_item_text, parent) {

    private val text = itemView.findViewById<TextView>(R.id.text)

    override fun bind(item: NewsEntry) {
        text.text = (item as? Post)?.text ?: ""
    }
}
