/*
 * Reports an interaction with a user or community page via fave.trackPageInteraction.
 */
package com.vk.api.fave

import com.vk.api.base.ApiRequest

import org.json.JSONObject

import kotlin.math.abs

class FaveTrackPageInteraction(id: Int, isGroup: Boolean) : ApiRequest<Boolean>("fave.trackPageInteraction") {
    init {
        // The key follows isGroup, not the id's sign, and the id is sent unsigned, so -10 becomes
        // 10.
        param(if (isGroup) "group_id" else "user_id", abs(id))
    }

    override fun parseResponse(json: JSONObject) = parseSuccess(json)

    fun parseSuccess(json: JSONObject) = json.getInt("response") == 1
}
