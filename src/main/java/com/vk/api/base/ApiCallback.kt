/*
 * Receives at most one outcome per exec call: onSuccess with the parsed value, or onError with the
 * failure wrapped as an API exception.
 */
package com.vk.api.base

import com.vk.api.sdk.exceptions.VKApiExecutionException

/** The answer of a request run by [ApiRequest.exec], on the main thread: its result, or the error the API gave. */
interface ApiCallback<T> {
    fun onSuccess(result: T)

    fun onError(e: VKApiExecutionException)
}
