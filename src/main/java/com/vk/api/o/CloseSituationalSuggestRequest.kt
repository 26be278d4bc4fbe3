/*
 * Sends an internal request that closes a situational suggestion, passing pos as suggest_id and
 * action as close_type, and returns the integer found in "response".
 */
package com.vk.api.o

import com.vk.api.base.ApiRequest
import org.json.JSONObject

class CloseSituationalSuggestRequest(pos: Int, action: String) : ApiRequest<Int>("internal.closeSituationalSuggest") {

    init {
        addIntParam("suggest_id", pos)
        addParam("close_type", action)
        markInternal()
    }

    fun parseSuggestResult(json: JSONObject): Int {
        // optInt yields 0 when "response" is missing or not numeric.
        return json.optInt("response")
    }

    override fun parseResponse(json: JSONObject): Int {
        return parseSuggestResult(json)
    }

    companion object
}
