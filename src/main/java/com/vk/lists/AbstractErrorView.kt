/*
 * Declares what a list's error state must offer: the text it shows and the action its retry runs.
 * Building it with a null context throws on construction.
 */
package com.vk.lists

import android.content.Context
import android.widget.FrameLayout

/** The error state of a paginated list: its message, and a retry that loads again. */
abstract class AbstractErrorView(context: Context?) : FrameLayout(context!!) {

    abstract fun setMessage(message: CharSequence?)

    abstract fun setRetryClickListener(retry: (() -> Unit)?)
}
