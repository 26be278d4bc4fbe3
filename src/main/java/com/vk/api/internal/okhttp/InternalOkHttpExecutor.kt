package com.vk.api.internal.okhttp

import com.vk.api.internal.PingCall
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.okhttp.OkHttpExecutor
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * The executor of the app's API manager: API methods as the SDK's executor runs them, plus raw URL calls
 * and pings.
 */
class InternalOkHttpExecutor(config: VKApiConfig) : OkHttpExecutor(config) {

    /** GETs the call's URL within its timeout; the body of the answer, or null when it has none. */
    fun executeUrlCall(urlCall: OkHttpUrlCall): String? {
        val request = Request.Builder().url(urlCall.call.url).get().build()
        withTimeout(urlCall.call.timeout).newCall(request).execute().use { response ->
            return response.body?.string()
        }
    }

    /** True when the server at the call's URL answers with a success status. */
    fun ping(call: PingCall): Boolean {
        val request = Request.Builder().url(call.url).head().build()
        withTimeout(call.timeout).newCall(request).execute().use { response ->
            return response.isSuccessful
        }
    }

    private fun withTimeout(timeout: Long) =
        if (timeout > 0) client.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build() else client
}
