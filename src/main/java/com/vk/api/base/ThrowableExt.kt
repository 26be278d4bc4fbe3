/*
 * Picks the toast text by failure type. Any throwable that is not a VKApiExecutionException, an
 * IOException included, gets the fixed network-error resource.
 */
package com.vk.api.base

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.ToastUtils
import com.dalsaza.lite.R

/** Shows a failure to the user: the API's message, or a network-error text for any other failure. */
object ThrowableExt {
    @JvmStatic
    fun showToastError(e: Throwable) {
        if (e is VKApiExecutionException) ToastUtils.show(e.message) else ToastUtils.show(R.string.lite_error_network)
    }
}
