/*
 * Builds a one-off ApiRequest for any method, adds each pair as a string parameter through
 * toString(), and runs it synchronously, returning the whole JSON answer untouched.
 */
package com.vk.api

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Calls an API method of the stand-in as user 1 and gives its whole answer. */
object TestApi {
    fun call(method: String, vararg params: Pair<String, Any>): JSONObject = object : ApiRequest<JSONObject>(method) {
        init {
            params.forEach { param(it.first, it.second.toString()) }
        }

        override fun parseResponse(json: JSONObject) = json
    }.execute()
}
