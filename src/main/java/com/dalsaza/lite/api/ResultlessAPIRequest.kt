/*
 * Base for API calls whose answer is not read; parseResponse returns true for any response body.
 */
package com.dalsaza.lite.api

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** A request whose answer carries nothing to read: it gives true once the API answered without an error. */
open class ResultlessAPIRequest(method: String) : ApiRequest<Boolean>(method) {
    override fun parseResponse(json: JSONObject): Boolean = true
}
