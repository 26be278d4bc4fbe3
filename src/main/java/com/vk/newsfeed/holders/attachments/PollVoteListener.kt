/*
 * Reacts to poll updates for one poll attachment: when the updated poll has the same owner and id,
 * it stores the poll, notifies PollController, then refreshes the feed entry after a delay.
 */
package com.vk.newsfeed.holders.attachments

import android.os.Handler
import com.vk.dto.polls.Poll
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.polls.controller.PollController
import com.vk.polls.controllers.PollVoteController
import com.dalsaza.lite.attachments.PollAttachment

class PollVoteListener(private val pollAttachment: PollAttachment) : PollVoteController {
    override fun onPollUpdate(poll: Poll) {
        if (pollAttachment.ownerId == poll.ownerId && pollAttachment.id == poll.id) {
            pollAttachment.setPoll(poll)
            PollController.notifyPollChanged(poll)
            // The feed refresh runs 600 ms later on the handler shared by every listener.
            handler.postDelayed({ NewsfeedController.getInstance().updateEntry(120, pollAttachment) }, 600)
        }
    }

    companion object {

        private val handler = Handler()
    }
}
