/*
 * Shows a post's like, comment and repost counts and wires two buttons. The comments button opens
 * CommentThreadFragment with the post's owner, its id and the row's source as the referrer. The
 * bookmark button toggles the favourite state of the first attachment's video through a
 * VideoFileController, which reports back to a FooterVideoListener. For an entry that is not a
 * post, bind leaves the texts and the button as they were.
 */
package com.vk.newsfeed.holders

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.VideoAttachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.navigation.Navigator
import com.vk.video.VideoFileController
import com.vk.wall.thread.CommentThreadFragment

/**
 * The footer of a post: its likes, comments and reposts; "comments" opens the post's comments. A post with a video
 * has the bookmark mark of the video, which adds it to the bookmarks or takes it out.
 */
class FooterHolder(parent: ViewGroup) : BaseFooterHolder(R.layout.feed_item_footer, parent) {

    private val likes = itemView.findViewById<TextView>(R.id.likes)
    private val comments = itemView.findViewById<TextView>(R.id.comments)
    private val reposts = itemView.findViewById<TextView>(R.id.reposts)
    private val fave = itemView.findViewById<View>(R.id.fave_button)

    init {
        comments.setOnClickListener {
            // The listeners read item at click time, so they act on the entry bound last, not on
            // the one present when the row was created.
            val post = item as? Post ?: return@setOnClickListener
            val args = Bundle()
            args.putInt("owner_id", post.ownerId)
            args.putInt("post_id", post.postId)
            args.putString("referrer", displayItem?.source)
            Navigator(CommentThreadFragment::class.java, args).open(parent.context)
        }
        fave.setOnClickListener {
            val video = video() ?: return@setOnClickListener
            val controller = VideoFileController(video.video, true)
            controller.toggleFave(FooterVideoListener(this, controller))
        }
    }

    /**
     * Only the first attachment counts: a video later in the list gets no bookmark button.
     */
    private fun video() = (item as? Post)?.getAttachments()?.firstOrNull() as? VideoAttachment

    override fun getFaveView(): View? = fave

    override fun bind(item: NewsEntry) {
        val post = item as? Post ?: return
        likes.text = post.likes.toString()
        comments.text = post.comments.toString()
        reposts.text = post.reposts.toString()
        val video = video()
        fave.visibility = if (video != null) View.VISIBLE else View.GONE
        // Selected only when the video is known to be a favourite. A null video or a null flag
        // shows the mark unselected.
        fave.isSelected = video?.video?.isFavorite == true
    }
}
