package com.vk.fave.fragments.holders

import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.newsfeed.adapters.PostDisplayItemsAdapter
import com.vk.newsfeed.holders.BaseNewsEntryHolder

/** The sizes of a bookmark's row: small, big, square. */
enum class FaveSmallSize(val heightDp: Int) { SMALL(56), BIG(72), SQUARE(96) }

/** A bookmark of the bookmarks list in one row of [size]: what it keeps; a tap hands the entry to the listener. */
class FaveSmallHolder(parent: ViewGroup, size: FaveSmallSize) : BaseNewsEntryHolder<NewsEntry>(R.layout.feed_item_text, parent) {

    private val text = itemView as TextView
    private var listener: PostDisplayItemsAdapter.PostDisplayItemsListener? = null

    init {
        text.minHeight = Screen.dp(size.heightDp)
        itemView.setOnClickListener { v -> listener?.onEntryAction(v, item) }
    }

    fun setListener(listener: PostDisplayItemsAdapter.PostDisplayItemsListener?) {
        this.listener = listener
    }

    override fun bind(item: NewsEntry) {
        text.text = (item as? FaveEntry)?.getFaveItem()?.getContent()?.toString()
    }
}
