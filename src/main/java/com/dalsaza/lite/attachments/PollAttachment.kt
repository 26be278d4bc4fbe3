/*
 * Wraps a poll that setPoll can swap for a newer copy, while id and ownerId always read from the
 * current poll.
 */
package com.dalsaza.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.polls.Poll

/** A poll attached to a post or message: the poll, replaced when a newer copy comes. */
class PollAttachment(poll: Poll) : Attachment() {
    var poll: Poll = poll
        private set

    val id: Int get() = poll.id
    val ownerId: Int get() = poll.ownerId

    fun setPoll(poll: Poll) {
        this.poll = poll
    }

    override fun toString() = "poll${ownerId}_$id"
}
