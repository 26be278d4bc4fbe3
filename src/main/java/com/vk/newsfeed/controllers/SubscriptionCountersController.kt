package com.vk.newsfeed.controllers

import com.vk.dto.newsfeed.SubscriptionCounter

/** New-post counters of the user's subscriptions, shared by the screens that show them. */
object SubscriptionCountersController {

    @JvmStatic
    val counters = ArrayList<SubscriptionCounter>()

    fun updateCounters(items: List<SubscriptionCounter>) = CountersConsumer.accept(items)
}
