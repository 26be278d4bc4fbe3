/*
 * Builds execute.getGateways and parses its reply into a Result holding the gateway list and, when
 * present, subscription counters. Without withSubscriptions no parameters are added and limit is
 * ignored. With it, subscriptions, limit, extended and a field list are sent. Parsing requires a
 * "gateways" array, and the "subscriptions" object is optional.
 */
package com.vk.api.o

import com.vk.api.base.ApiRequest
import com.vk.dto.discover.Gateway
import com.vk.dto.newsfeed.SubscriptionCounter
import org.json.JSONObject

class GetGateways(withSubscriptions: Boolean = false, limit: Int = 0) : ApiRequest<GetGateways.Result>("execute.getGateways") {

    init {
        if (withSubscriptions) {
            addIntParam("subscriptions", 1)
            addIntParam("limit", limit)
            addIntParam("extended", 1)
            addParam("fields", "photo_50,photo_100,photo_200,verified,trending,description,activity,members_count")
        }
    }

    fun parseGateways(json: JSONObject): Result {
        // getJSONObject and getJSONArray throw when "response" or "gateways" is missing, so the
        // whole parse fails.
        val response = json.getJSONObject("response")

        val jsonGateways = response.getJSONArray("gateways")
        val gateways: ArrayList<Gateway> = ArrayList(jsonGateways.length())
        for (i in 0 until jsonGateways.length()) {
            // Non-object array entries are skipped.
            jsonGateways.optJSONObject(i)?.let {
                val gateway = Gateway.parseGateway(it)
                gateways.add(gateway)
            }
        }

        // This stays null when the reply has no "subscriptions" object, so a null differs from an
        // empty list.
        var subscriptions: List<SubscriptionCounter>? = null
        response.optJSONObject("subscriptions")?.let {
            subscriptions = NewsfeedGetTopSubscriptions.parseSubscriptions(it)
        }

        return Result(gateways, subscriptions)
    }

    override fun parseResponse(json: JSONObject): Result {
        return parseGateways(json)
    }

    class Result(val gateways: List<Gateway>,
                 val subscriptions: List<SubscriptionCounter>?)
}
