/*
 * Passes each received list of subscription counters to CollectionExt.setAll, with
 * SubscriptionCountersController.counters as the target, as an RxJava Consumer.
 */
package com.vk.newsfeed.controllers

import com.vk.core.extensions.CollectionExt
import com.vk.dto.newsfeed.SubscriptionCounter

import io.reactivex.functions.Consumer

object CountersConsumer : Consumer<List<SubscriptionCounter>> {
    override fun accept(counters: List<SubscriptionCounter>) {
        CollectionExt.setAll(SubscriptionCountersController.counters, counters)
    }
}
