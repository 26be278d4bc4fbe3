/*
 * Binds comment rows from a ListDataSet of display items. The presenter handles long clicks and
 * names each comment's author by user id.
 */
package com.dalsaza.lite.adapters

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.dalsaza.lite.ui.holder.comment.BaseCommentViewHolder
import com.vk.lists.ListDataSet
import com.vk.lists.SimpleAdapter
import com.vk.wall.CommentDisplayItem
import com.vk.wall.thread.CommentThreadPresenter

/** The comments of a comments screen, a row each, over the presenter's data set; the presenter names the authors. */
class CommentsAdapter(private val presenter: CommentThreadPresenter, dataSet: ListDataSet<CommentDisplayItem>) :
    SimpleAdapter<CommentDisplayItem, RecyclerView.ViewHolder>(dataSet) {

    /**
     * Stays 0 until setCommentCount is called.
     */
    private var count = 0

    /** The number of comments of the post or thread, of which the list holds the pages loaded. */
    val commentCount: Int
        get() = count

    fun setCommentCount(count: Int) {
        this.count = count
    }

    /**
     * Every row uses this one holder type, which the cast in onBindViewHolder relies on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BaseCommentViewHolder(parent) { comment, holder -> presenter.onCommentLongClick(comment, holder) }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The display item wraps the comment; the author's name is asked of the presenter by uid
        // at every bind.
        val comment = getItemAt(position).getComment()
        (holder as BaseCommentViewHolder).bind(comment, presenter.nameOf(comment.uid))
    }
}
