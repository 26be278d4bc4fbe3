/*
 * Turns the top subscriptions block into one SubscriptionCounter for each item object.
 */
package com.vk.api.o

import com.vk.dto.newsfeed.SubscriptionCounter
import org.json.JSONObject

/** Reads the top subscriptions block, {"items": [{"owner_id": .., "count": ..}]}. */
object NewsfeedGetTopSubscriptions {
    @JvmStatic
    fun parseSubscriptions(json: JSONObject): List<SubscriptionCounter> {
        // With no items array the result is an empty list. Entries that are not objects are
        // dropped, and a missing count reads as 0.
        val items = json.optJSONArray("items") ?: return emptyList()
        return (0 until items.length()).mapNotNull { i ->
            items.optJSONObject(i)?.let { SubscriptionCounter(it.getInt("owner_id"), it.optInt("count")) }
        }
    }
}
