/*
 * Shows the error of a failed profile action as a toast through ThrowableExt.
 */
package com.vk.profile.utils

import android.content.Context
import com.vk.api.base.ThrowableExt

object ProfileUtils {
    /** Tells the user that an action on a profile failed. */
    fun showError(e: Throwable, context: Context?) {
        ThrowableExt.showToastError(e)
    }
}
