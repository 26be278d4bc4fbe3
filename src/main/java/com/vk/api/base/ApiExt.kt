/*
 * Passes an API exception to one of two handlers the caller supplies; the same exception object
 * goes through unchanged.
 */
package com.vk.api.base

import com.vk.api.sdk.exceptions.VKApiExecutionException

/** Handles an API error by its kind. */
object ApiExt {
    /** Code 6 (too many requests) and 10 (internal server error) are the server's own trouble: [onServerError]; the rest [onError]. */
    @JvmStatic
    fun handleApiError(e: VKApiExecutionException, onError: (Throwable) -> Unit, onServerError: (Throwable) -> Unit) {
        if (e.o() == 6 || e.o() == 10) onServerError(e) else onError(e)
    }
}
