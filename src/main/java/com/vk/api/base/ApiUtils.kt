package com.vk.api.base

import android.content.Context
import android.widget.Toast
import com.vk.api.sdk.exceptions.VKApiExecutionException

/** Shows an API error to the user. */
object ApiUtils {
    @JvmStatic
    fun showError(context: Context, e: VKApiExecutionException) {
        Toast.makeText(context, e.message ?: e.toString(), Toast.LENGTH_SHORT).show()
    }
}
