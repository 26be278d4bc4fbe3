/*
 * Keeps one comment draft per feed row: the input's text plus a list of attachments, shown as a
 * single comma-joined line. Every way of adding an attachment ends in addAttachment. That covers
 * an activity result forwarded through writeBar, a sticker picked on the list's keyboard after
 * onBecameVisible has registered this bar, and a direct call. bind resets the draft, so a recycled
 * row never shows another post's text. send takes a copy of the attachments and posts it with the
 * text. On success it removes only that copy from the list, so anything added while the request
 * ran stays in the draft.
 */
package com.vk.newsfeed.holders

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.StickerAttachment
import com.vk.api.wall.WallCreateComment
import com.vk.im.engine.models.Sticker
import com.vk.stickers.StickersView
import com.vk.stickers.keyboard.KeyboardPopup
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

    /** The list that holds the bar, with the sticker keyboard it shares with its other bars. */
    interface InlineWriteBarListener {
        fun scrollToPositionWithOffset(position: Int, offset: Int)
        fun setStickersListener(listener: StickersView.StickersListener)
        fun setKeyboardListener(listener: KeyboardPopup.KeyboardPopupListener?)
        fun attachKeyboardTo(inputView: View)
        fun hideKeyboardPanel()
        fun isKeyboardPopupShown(): Boolean
        fun notifyInlineBarsVisible()
        fun hideStickers()
        fun dismissKeyboardPopupIfShown()
    }

    /** The bar's input as the list drives it: an attachment picked for it (a result with an "attachment"), the list scrolled. */
    inner class WriteBar {
        /**
         * requestCode is not checked. Any OK result that carries an "attachment" extra is added,
         * and a cancelled result or a missing extra adds nothing.
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (resultCode == Activity.RESULT_OK) data?.getParcelableExtra<Attachment>("attachment")?.let { addAttachment(it) }
        }

        /** A scroll of the list takes the focus from the input. */
        fun onListScrollStateChanged() = input.clearFocus()
    }

    /**
     * Public so the list can forward activity results and scroll changes to this particular bar.
     */
    val writeBar = WriteBar()

    private val input = itemView.findViewById<EditText>(R.id.input)
    private val attachmentsView = itemView.findViewById<TextView>(R.id.attachments)
    /**
     * Attachments are shown in the order they were added, and duplicates are kept.
     */
    private val attachments = ArrayList<Attachment>()

    init {
        // On gaining focus the list scrolls to this row's adapter position, offset by the row's
        // current height. Losing focus triggers nothing.
        input.setOnFocusChangeListener { _, focused -> if (focused) listener?.scrollToPositionWithOffset(adapterPosition, itemView.height) }
        itemView.findViewById<View>(R.id.send).setOnClickListener { send() }
    }

    /**
     * Every bind starts an empty draft: the text is cleared, the attachments are dropped and the
     * attachments line is hidden.
     */
    override fun bind(item: Post) {
        input.setText("")
        attachments.clear()
        showAttachments()
    }

    /** The bar came into sight: a sticker picked goes into it. */
    fun onBecameVisible() {
        // Registers this bar with the list as the receiver of sticker picks. Each picked sticker
        // is wrapped in a StickerAttachment and goes through addAttachment like any other
        // attachment.
        listener?.setStickersListener(object : StickersView.StickersListener {
            override fun onStickerSelected(sticker: Sticker) = addAttachment(StickerAttachment(sticker))
        })
    }

    /** The input loses the focus and its keyboard goes. */
    fun collapse() {
        input.clearFocus()
        listener?.dismissKeyboardPopupIfShown()
    }

    fun addAttachment(attachment: Attachment) {
        attachments.add(attachment)
        showAttachments()
    }

    private fun showAttachments() {
        // The line is hidden when the list is empty. For example, two attachments are shown as
        // their two toString texts joined by ", ".
        attachmentsView.visibility = if (attachments.isEmpty()) View.GONE else View.VISIBLE
        attachmentsView.text = attachments.joinToString(", ")
    }

    private fun send() {
        val post = item ?: return
        val text = input.text.toString()
        // Nothing is sent when the text is blank (only whitespace) and there are no attachments.
        // Either a text or one attachment is enough to send.
        if (text.isBlank() && attachments.isEmpty()) return
        // The copy is what gets sent and later removed, so attachments added while the request
        // runs are not lost on success.
        val sent = ArrayList(attachments)
        // The owner id is the post's owner's id, or 0 when the post has none. On failure only an
        // error toast is shown and the draft stays as it was.
        WallCreateComment(post.getOwner()?.getId() ?: 0, post.postId, text, sent).toUiObservable().subscribe({
            input.setText("")
            attachments.removeAll(sent)
            showAttachments()
            ToastUtils.show(R.string.comment_sent)
        }, { ToastUtils.show(R.string.error) })
    }
}
