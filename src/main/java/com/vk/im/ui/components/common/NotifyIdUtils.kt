/*
 * Turns a failure into a toast. An API error shows its own message; anything else, or an API error
 * with no message, shows the internal-error string.
 */
package com.vk.im.ui.components.common

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vk.im.ui.R

/** Tells the user of a failure: a server's refusal by its own message, anything else as an internal error. */
object NotifyIdUtils {

    /**
     * JvmStatic lets Java call these on the class itself.
     */
    @JvmStatic
    fun errorText(error: Throwable): String = (error as? VKApiExecutionException)?.message
        ?: AppContextHolder.context.getString(R.string.vkim_error_internal)

    @JvmStatic
    fun showError(error: Throwable) = ToastUtils.show(errorText(error))

    @JvmStatic
    fun notifyError(error: Throwable) = showError(error)
}
