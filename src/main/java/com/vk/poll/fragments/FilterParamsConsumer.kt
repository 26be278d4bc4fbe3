/*
 * Passes filter events from the bus to the results screen: both apply and reset trigger a reload,
 * and a reset reloads with the empty params it posts.
 */
package com.vk.poll.fragments

import com.vk.poll.views.PollFilterParamsView
import io.reactivex.functions.Consumer

/** A filter chosen (or reset) reloads the results with it. */
internal class FilterParamsConsumer(private val fragment: PollResultsFragment) : Consumer<PollFilterParamsView.FilterParamsEvent> {
    override fun accept(event: PollFilterParamsView.FilterParamsEvent) {
        fragment.loadWithFilter(event.params)
    }
}
