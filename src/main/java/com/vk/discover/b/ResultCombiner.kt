/*
 * Zip combiner that pairs a gateway list and a subscription counter list into one gateways result,
 * so cached data shares the request's result type.
 */
package com.vk.discover.b

import com.vk.api.o.GetGateways
import com.vk.dto.discover.Gateway
import com.vk.dto.newsfeed.SubscriptionCounter
import io.reactivex.functions.BiFunction

internal object ResultCombiner : BiFunction<List<Gateway>, List<SubscriptionCounter>, GetGateways.Result> {
    override fun apply(list1: List<Gateway>, list2: List<SubscriptionCounter>): GetGateways.Result {
        return GetGateways.Result(list1, list2)
    }
}
