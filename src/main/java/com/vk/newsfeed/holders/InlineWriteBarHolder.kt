package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.api.wall.WallCreateComment
import com.vk.core.util.ToastUtils
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.Post
import com.vk.navigation.ActivityLauncher

/**
 * The bar under a post of the feed to write a comment to it in place: its text, the attachments added to it
 * (uploads end in [addAttachment]) and "send", which posts the comment (wall.createComment) and clears the bar. When
 * the input gets focus the list scrolls the bar into view through the listener.
 */
class InlineWriteBarHolder(parent: ViewGroup, private val activityLauncher: ActivityLauncher?, private val listener: InlineWriteBarListener?) :
    BaseNewsEntryHolder<Post>(R.layout.feed_item_inline_write_bar, parent) {

    /** The list that holds the bar. */
    interface InlineWriteBarListener {
        fun scrollToPositionWithOffset(position: Int, offset: Int)
    }

    private val input = itemView.findViewById<EditText>(R.id.input)
    private val attachmentsView = itemView.findViewById<TextView>(R.id.attachments)
    private val attachments = ArrayList<Attachment>()

    init {
        input.setOnFocusChangeListener { _, focused -> if (focused) listener?.scrollToPositionWithOffset(adapterPosition, itemView.height) }
        itemView.findViewById<View>(R.id.send).setOnClickListener { send() }
    }

    override fun bind(item: Post) {
        input.setText("")
        attachments.clear()
        showAttachments()
    }

    fun addAttachment(attachment: Attachment) {
        attachments.add(attachment)
        showAttachments()
    }

    private fun showAttachments() {
        attachmentsView.visibility = if (attachments.isEmpty()) View.GONE else View.VISIBLE
        attachmentsView.text = attachments.joinToString(", ")
    }

    private fun send() {
        val post = item ?: return
        val text = input.text.toString()
        if (text.isBlank() && attachments.isEmpty()) return
        val sent = ArrayList(attachments)
        WallCreateComment(post.b()?.c() ?: 0, post.postId, text, sent).toUiObservable().subscribe({
            input.setText("")
            attachments.removeAll(sent)
            showAttachments()
            ToastUtils.show(R.string.comment_sent)
        }, { ToastUtils.show(R.string.error) })
    }
}
