/*
 * Fills the question and vote count from the row's PollAttachment; both are read from the
 * attachment at bind time.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.PollAttachment
import com.vk.dto.newsfeed.entries.NewsEntry

/** A poll of a post: its question and how many voted. */
class PollHolder(parent: ViewGroup) : BaseAttachmentHolder(R.layout.post_poll, parent) {

    private val question = itemView.findViewById<TextView>(R.id.title)
    private val votes = itemView.findViewById<TextView>(R.id.subtitle)

    override fun bindEntry(entry: NewsEntry) {
        // Without a PollAttachment or its poll, the method returns early and both views keep the
        // text of the previous poll.
        val poll = (attachment as? PollAttachment)?.poll ?: return
        question.text = poll.question
        // votesCount both chooses the plural form and fills the number into it.
        votes.text = resources.getQuantityString(R.plurals.poll_votes, poll.votesCount, poll.votesCount)
    }
}
