/*
 * Turns an API exception into text for the user and shows it as a short Toast; showError gets that
 * text from getErrorMessage.
 */
package com.vk.api.base

import android.content.Context
import android.widget.Toast
import com.vk.api.sdk.exceptions.VKApiExecutionException

/** Shows an API error to the user. */
object ApiUtils {
    @JvmStatic
    fun showError(context: Context, e: VKApiExecutionException) {
        // getErrorMessage falls back to the exception's toString, so the text shown is never null.
        Toast.makeText(context, getErrorMessage(context, e), Toast.LENGTH_SHORT).show()
    }

    /** What the user is told of an API error: the server's message. */
    @JvmStatic
    fun getErrorMessage(context: Context?, e: VKApiExecutionException): String = e.message ?: e.toString()
}
