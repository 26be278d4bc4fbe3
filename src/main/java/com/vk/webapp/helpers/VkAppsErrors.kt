/*
 * Builds every error payload through one builder, so API and client errors share a shape and
 * differ only in type and data.
 */
package com.vk.webapp.helpers

import com.vk.api.sdk.exceptions.VKApiExecutionException
import org.json.JSONObject

/**
 * The errors a web app receives in a "...Failed" event: {"error_type", "error_data", "request_id"}. An API
 * error carries the API's code and message; a client error one of [Client].
 */
object VkAppsErrors {

    enum class Client(val code: Int, val reason: String) {
        UNKNOWN_ERROR(1, "Unknown error"),
        MISSING_PARAMS(5, "Missing required params"),
        INVALID_PARAMS(6, "Invalid params");

        /**
         * MISSING_PARAMS with request r1 gives client_error, with data code 5 and its reason, and
         * request_id r1.
         */
        fun toJson(requestId: String? = null): JSONObject =
                build("client_error", JSONObject().put("error_code", code).put("error_reason", reason), requestId)
    }

    fun fromThrowable(e: Throwable, requestId: String?): JSONObject {
        if (e is VKApiExecutionException) {
            // A null message becomes an empty string.
            val data = JSONObject().put("error_code", e.o()).put("error_msg", e.message ?: "")
            return build("api_error", data, requestId)
        }
        // Any other throwable is reported as unknown error, code 1.
        return Client.UNKNOWN_ERROR.toJson(requestId)
    }

    private fun build(type: String, data: JSONObject, requestId: String?): JSONObject {
        val json = JSONObject().put("error_type", type).put("error_data", data)
        // A null or empty request id leaves the key out.
        if (!requestId.isNullOrEmpty()) json.put("request_id", requestId)
        return json
    }
}
