/*
 * Shows one comment from the bound post's activity, picked by commentIndex, in a text view. A tap
 * on the row opens the comment thread screen for the post's owner id and post id. The subclasses
 * below only choose a layout. Those whose comments carry audio or mixed attachments use the plain
 * layout, so they show only the text.
 */
package com.vk.newsfeed.holders.inline

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.dto.newsfeed.entries.Post
import com.vk.navigation.Navigator
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.wall.thread.CommentThreadFragment

/** A comment shown under a post in the feed (the one at [commentIndex] of the post's activity): a tap opens the post's comments. */
abstract class InlineCommentHolder(layoutId: Int, parent: ViewGroup) : BaseNewsEntryHolder<Post>(layoutId, parent), View.OnClickListener {

    /**
     * Stays 0 unless a subclass changes it. An index past the end of the comments gives null text.
     */
    protected var commentIndex = 0

    private val text = itemView.findViewById<TextView>(R.id.text)

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(post: Post) {
        // A null activity or comment list, or an index out of range, sets null, which leaves the
        // text view empty.
        text.text = post.activity?.comments?.getOrNull(commentIndex)?.text
    }

    override fun onClick(v: View?) {
        // The item is read at tap time, and nothing opens when none is bound.
        val post = item ?: return
        val args = Bundle()
        // The thread screen receives the post only as these two ints under "owner_id" and
        // "post_id".
        args.putInt("owner_id", post.ownerId)
        args.putInt("post_id", post.postId)
        Navigator(CommentThreadFragment::class.java, args).open(parent.context)
    }
}

/** A comment of text alone. */
class TextInlineCommentHolder(parent: ViewGroup) : InlineCommentHolder(R.layout.feed_item_inline_comment, parent)

/** A comment with a small thumbnail of its first attachment. */
class SmallThumbInlineCommentHolder(parent: ViewGroup) : ThumbInlineCommentHolder(R.layout.feed_item_inline_comment_thumb, parent)

/** A comment with a big thumbnail of its first attachment. */
class BigThumbInlineCommentHolder(parent: ViewGroup) : ThumbInlineCommentHolder(R.layout.feed_item_inline_comment_thumb_big, parent)

/** A comment with a track (no comment of this app has one): shown as its text. */
class SmallAudioInlineCommentHolder(parent: ViewGroup) : InlineCommentHolder(R.layout.feed_item_inline_comment, parent)

/**
 * Uses the same text-only layout as the small audio row, so it too shows only the comment's text.
 */
class BigAudioInlineCommentHolder(parent: ViewGroup) : InlineCommentHolder(R.layout.feed_item_inline_comment, parent)

/** A comment with several kinds of attachments: shown as its text. */
class ComplexInlineCommentHolder(parent: ViewGroup) : InlineCommentHolder(R.layout.feed_item_inline_comment, parent)
