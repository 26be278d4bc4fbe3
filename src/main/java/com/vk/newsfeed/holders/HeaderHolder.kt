/*
 * Binds a post's header: the owner's name and verified flag through a shared HeaderSpanBuilder,
 * the date, and a name tap that opens the owner's profile. Each bind also sets the post's tracking
 * view source to the row's ref and hands the post to addViewPostAnalytics. The menu button passes
 * the row's primary item, or the entry when there is none, to the listener given by setListener.
 * With no listener set, the tap does nothing.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.adapters.PostDisplayItemsAdapter
import com.vk.profile.ui.BaseProfileFragment
import java.text.DateFormat
import java.util.Date

/**
 * The header row of a post: its owner's name (with the verified mark) and its date; its view is reported once
 * (view_post); a tap on the name opens the owner's profile. The menu button hands the entry to the listener.
 */
class HeaderHolder(layoutId: Int, parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(layoutId, parent) {

    private val title = itemView.findViewById<TextView>(R.id.title)
    private val date = itemView.findViewById<TextView>(R.id.date)
    private var listener: PostDisplayItemsAdapter.PostDisplayItemsListener? = null

    init {
        itemView.findViewById<View>(R.id.menuButton).setOnClickListener { v -> listener?.onEntryAction(v, displayItem?.primary ?: item) }
    }

    fun setListener(listener: PostDisplayItemsAdapter.PostDisplayItemsListener?) {
        this.listener = listener
    }

    override fun bind(item: NewsEntry) {
        val post = item as? Post
        val owner = post?.getOwner()
        title.text = spans.buildHeaderText(itemView.context, owner?.name ?: "", isVerified = owner?.verified == true)
        title.setOnClickListener { v -> owner?.let { BaseProfileFragment.Builder(it.getId()).open(v.context) } }
        // getDate is in seconds and is scaled to milliseconds, so 1,000 becomes 1,000,000. It is
        // formatted in the default locale and time zone.
        date.text = if (post != null) DateFormat.getDateTimeInstance().format(Date(post.getDate() * 1000L)) else ""
        if (post != null) {
            post.getTrackData().setViewSource(ref)
            HeaderSpanBuilder.addViewPostAnalytics(spans, post, ref)
        }
    }

    companion object {
        /**
         * One builder, shared by every header row.
         */
        private val spans = HeaderSpanBuilder()
    }
}
