/*
 * A comment row built on comment_item. bind must run before a long press does anything, since the
 * handler reads the stored comment.
 */
package com.dalsaza.lite.ui.holder.comment

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.NewsComment
import com.dalsaza.lite.R

/** A comment of a comments list: its author and text; a long press asks [onLongClick] for its menu. */
open class BaseCommentViewHolder(parent: ViewGroup, private val onLongClick: (NewsComment, BaseCommentViewHolder) -> Unit) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.comment_item, parent, false)) {

    private val author = itemView.findViewById<TextView>(R.id.title)
    private val text = itemView.findViewById<TextView>(R.id.text)
    var comment: NewsComment? = null
        private set

    init {
        itemView.setOnLongClickListener {
            // Before the first bind comment is null and nothing is called, yet the press is still
            // consumed by returning true.
            comment?.let { onLongClick(it, this) }
            true
        }
    }

    fun bind(comment: NewsComment, authorName: String?) {
        this.comment = comment
        // Without a name the author shows as "id" plus the uid, e.g. uid 42 gives id42.
        author.text = authorName ?: "id${comment.uid}"
        text.text = comment.text
    }
}
