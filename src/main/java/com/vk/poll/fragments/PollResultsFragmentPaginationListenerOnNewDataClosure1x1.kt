/*
 * Forwards each extra-with-criteria result to the fragment's setupExtraWithCriteria, which binds
 * it and refreshes the toolbar.
 */
package com.vk.poll.fragments

import com.vk.dto.polls.PollExtraWithCriteria

internal class PollResultsFragmentPaginationListenerOnNewDataClosure1x1(private val fragment: PollResultsFragment) : (PollExtraWithCriteria) -> Unit {

    override fun invoke(pollExtra: PollExtraWithCriteria) {
        fragment.setupExtraWithCriteria(pollExtra)
    }
}
