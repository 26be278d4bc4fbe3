/*
 * Holds the latest-news header row. A tap on the header view passes the bound LatestNews to the
 * listener given through setListener. Binding reports a view to a tracker shared by all instances,
 * unless the item's view state is already tracked.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.LatestNews
import com.vk.extensions.ViewExt
import com.vk.newsfeed.adapters.PostDisplayItemsAdapter.PostDisplayItemsListener
import com.dalsaza.lite.R

class LatestNewsHeaderHolder(parent: ViewGroup) :
    BaseNewsEntryHolder<LatestNews>(R.layout.item_latest_news_header, parent) {

    companion object {

        private val tracker = LatestNewsTracker()
    }

    private var header = ViewExt.find<View>(itemView, R.id.header)
    private var listener: PostDisplayItemsListener? = null

    init {
        header.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Until setListener supplies a non-null listener, taps do nothing.
                listener?.onEntryAction(v, getItem())
            }
        })
    }

    private fun getItem(): LatestNews {
        return item as LatestNews
    }

    override fun bind(item: LatestNews) {
        if (!item.getViewState().isTracked()) {
            tracker.trackView(item)
        }
    }

    fun setListener(listener: PostDisplayItemsListener?) {
        this.listener = listener
    }
}
