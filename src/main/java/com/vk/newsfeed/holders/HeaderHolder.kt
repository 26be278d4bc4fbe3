package com.vk.newsfeed.holders

import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.profile.ui.BaseProfileFragment
import java.text.DateFormat
import java.util.Date

/** The header row of a post: its owner's name and its date. */
class HeaderHolder(layoutId: Int, parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(layoutId, parent) {

    private val title = itemView.findViewById<TextView>(R.id.title)
    private val date = itemView.findViewById<TextView>(R.id.date)

    override fun bind(item: NewsEntry) {
        val post = item as? Post
        title.text = post?.b()?.name ?: ""
        title.setOnClickListener { v -> post?.b()?.let { BaseProfileFragment.Builder(it.c()).open(v.context) } }
        date.text = if (post != null) DateFormat.getDateTimeInstance().format(Date(post.z() * 1000L)) else ""
    }
}
