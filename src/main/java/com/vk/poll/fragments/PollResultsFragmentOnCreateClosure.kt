/*
 * Wraps the fragment as an answer-tap function and forwards each tapped answer to showVoters.
 */
package com.vk.poll.fragments

import com.vk.dto.polls.PollExtra1

/** A tap on an answer of the results opens its voters. */
internal class PollResultsFragmentOnCreateClosure(private val fragment: PollResultsFragment) : (PollExtra1) -> Unit {
    override fun invoke(extra: PollExtra1) {
        fragment.showVoters(extra)
    }
}
