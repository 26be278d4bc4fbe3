/*
 * Extends the SDK manager with entry points for commands, raw URL GETs and multipart POSTs, all
 * running on the InternalOkHttpExecutor created in the constructor. The URL and POST paths cast
 * the executor to that type to reach its extra methods, and that cast relies on the constructor
 * passing that executor.
 */
package com.vk.api.internal

import com.vk.api.internal.chain.HttpUrlChainCall
import com.vk.api.internal.okhttp.InternalOkHttpExecutor
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.chain.ChainArgs
import com.vk.api.sdk.internal.ApiCommand
import com.vk.api.sdk.internal.VKErrorUtils
import com.vk.im.engine.internal.ProgressListener
import java.io.IOException

/**
 * The app's API manager: the SDK's manager on an InternalOkHttpExecutor, which also runs raw URL calls, and
 * the runner of API commands.
 */
class ApiManager(config: VKApiConfig) : VKApiManager(config, InternalOkHttpExecutor(config)) {

    /**
     * Runs the command on the caller's thread, handing it this manager; submitSync does exactly
     * the same.
     */
    fun <T> execute(command: ApiCommand<T>): T = command.execute(this)

    fun <T> submitSync(command: ApiCommand<T>): T = command.execute(this)

    fun <T> execute(call: HttpUrlCall, parser: VKApiResponseParser<T>?): T {
        // A new ChainArgs is made for each call, so no chain state carries over from one call to
        // the next.
        return HttpUrlChainCall(this, executor as InternalOkHttpExecutor, call, parser, null).call(ChainArgs())
    }

    /** POSTs the call's files (reporting the bytes sent to [progress]) and parses the answer; an API error in it is raised. */
    fun <T> executePost(call: HttpPostCall, progress: ProgressListener?, parser: VKApiResponseParser<T>): T {
        // Counts failed attempts. With retryOnError and retryCount 2, the POST is tried up to
        // three times and the files are read again each time. Without retryOnError, the first
        // IOException is thrown.
        var attempt = 0
        while (true) {
            try {
                val response = (executor as InternalOkHttpExecutor).executePost(call, progress)
                // The check runs before the parser, so the parser only sees answers without a
                // simple error.
                if (VKErrorUtils.hasSimpleError(response)) throw VKErrorUtils.parseSimpleError(response, "http_post")
                return parser.parse(response)
            } catch (e: IOException) {
                if (!call.retryOnError || ++attempt > call.retryCount) throw e
            }
        }
    }
}
