/*
 * Runs the request on an io thread and hands the raw response text to subscribers on the main
 * thread. A missing manager, a null answer or an error inside the answer becomes an error event.
 */
package com.vk.webapp.helpers

import com.vk.api.base.ApiConfig
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.api.sdk.internal.VKErrorUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Runs an API method that a web app asks for, as the signed-in user, and gives the answer as it came. */
object WebAppApiHelper {

    fun callMethod(method: String, params: Map<String, String>): Observable<String> = Observable.fromCallable {
        val manager = ApiConfig.apiManager ?: throw VKApiException("No API manager for $method")
        // Copies the params in their order, so the caller's map is never changed.
        val sent = LinkedHashMap(params)
        // The page may name its own version; the token is always the user's.
        if (!sent.containsKey("v")) sent["v"] = manager.config.version
        manager.config.accessToken?.let { sent["access_token"] = it }
        val response = manager.executor.execute(method, sent)
                ?: throw VKApiException("No answer for $method")
        // Errors come back inside a normal answer, so they are checked and thrown here.
        if (VKErrorUtils.hasSimpleError(response)) throw VKErrorUtils.parseSimpleError(response, method)
        response
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
