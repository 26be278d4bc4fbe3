/*
 * A single callback for whatever needs the updated poll after a vote.
 */
package com.vk.polls.controllers

import com.vk.dto.polls.Poll

/** Hears a poll come back changed after a vote. */
interface PollVoteController {
    fun onPollUpdate(poll: Poll)
}
