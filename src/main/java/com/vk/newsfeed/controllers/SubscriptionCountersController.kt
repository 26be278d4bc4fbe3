/*
 * Keeps the subscription counters in one in-memory list that is saved under a fixed cache key.
 * loadCounters returns a copy of the list when it is not empty. Otherwise it reads the cache and
 * hands each result to updateCounters. saveCounters writes the current list to the cache.
 */
package com.vk.newsfeed.controllers

import com.vk.common.cache.SerializerCache
import com.vk.dto.newsfeed.SubscriptionCounter
import io.reactivex.Observable

/** New-post counters of the user's subscriptions, shared by the screens that show them. */
object SubscriptionCountersController {

    private const val CACHE_KEY = "newsfeed:subscriptions:counters"

    @JvmStatic
    val counters = ArrayList<SubscriptionCounter>()

    fun updateCounters(items: List<SubscriptionCounter>) = CountersConsumer.accept(items)

    /** The counters held in memory, or else the ones last saved (which then are held). */
    fun loadCounters(): Observable<List<SubscriptionCounter>> = if (counters.isNotEmpty()) Observable.just(ArrayList(counters))
        else SerializerCache.get<SubscriptionCounter>(CACHE_KEY).doOnNext { updateCounters(it) }

    fun saveCounters() {
        SerializerCache.put(CACHE_KEY, counters)
    }
}
