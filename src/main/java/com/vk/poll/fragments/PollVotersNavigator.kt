/*
 * Builds the navigation arguments for PollVotersFragment from a poll answer, with optional vote
 * count and filter added through chained calls.
 */
package com.vk.poll.fragments

import com.vk.dto.polls.PollFilterParams
import com.vk.navigation.Navigator

class PollVotersNavigator(pollId: Int, answerId: Int, ownerId: Int, answerName: String): Navigator(PollVotersFragment::class.java) {
    init {
        args.putInt("poll_id", pollId)
        args.putInt("answer_id", answerId)
        // The receiving fragment must read this exact key string.
        args.putInt("owner_ud", ownerId)
        args.putString("answer_name", answerName)
    }

    fun withVotesCount(votesCount: Int): PollVotersNavigator {
        args.putInt("votes_count", votesCount)
        return this
    }

    fun withFilter(filter: PollFilterParams): PollVotersNavigator {
        // The given filter is stored as a parcelable.
        args.putParcelable("filter", filter)
        return this
    }
}
