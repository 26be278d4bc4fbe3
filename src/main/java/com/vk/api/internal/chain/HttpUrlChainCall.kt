/*
 * Runs one HTTP URL call as a step in a call chain: the executor fetches the raw string, which is
 * checked for errors and then parsed into T.
 */
package com.vk.api.internal.chain

import com.vk.api.internal.HttpUrlCall
import com.vk.api.internal.errors.ErrorHandler
import com.vk.api.internal.okhttp.InternalOkHttpExecutor
import com.vk.api.internal.okhttp.OkHttpUrlCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.chain.ChainArgs
import com.vk.api.sdk.chain.ChainCall
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.api.sdk.internal.VKErrorUtils

class HttpUrlChainCall<T>(
    manager: VKApiManager,
    private val okHttpExecutor: InternalOkHttpExecutor,
    private val call: HttpUrlCall,
    private val responseParser: VKApiResponseParser<T>?,
    private val errorHandler: ErrorHandler?
) : ChainCall<T>(manager) {

    override fun call(args: ChainArgs): T {
        // A null body becomes a VKApiException, so the later checks never see null.
        val response = okHttpExecutor.executeUrlCall(OkHttpUrlCall(call, args))
            ?: throw VKApiException("Response returned null instead of valid string response")

        // The optional custom handler is checked before the generic simple-error check, so its
        // error is thrown when both would match.
        if (errorHandler != null && errorHandler.hasError(response)) {
            throw errorHandler.createError(response)
        }

        if (VKErrorUtils.hasSimpleError(response)) {
            throw VKErrorUtils.parseSimpleError(response, "http_url")
        }

        // With no parser the result is null cast to T.
        @Suppress("UNCHECKED_CAST")
        return responseParser?.parse(response) as T
    }
}
