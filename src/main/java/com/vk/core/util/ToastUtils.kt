/*
 * Shows short toasts with the application context, running them directly on the main thread or
 * posting them there from other threads; null text shows nothing.
 */
package com.vk.core.util

import android.os.Handler
import android.os.Looper
import android.support.annotation.StringRes
import android.widget.Toast

/** Short toasts on the main thread, from any thread. */
object ToastUtils {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The string resource is resolved on the calling thread, before anything is posted.
     */
    @JvmStatic
    fun show(@StringRes res: Int) = show(AppContextHolder.context.getString(res))

    @JvmStatic
    fun show(text: CharSequence?) {
        if (text == null) return
        val r = Runnable { Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) r.run() else handler.post(r)
    }

    @JvmStatic
    fun showToast(@StringRes res: Int) = show(res)

    @JvmStatic
    fun showToast(text: CharSequence?) = show(text)
}

fun toast(text: CharSequence?) = ToastUtils.show(text)

/**
 * Shows the toast from the calling thread with this context, without moving to the main thread.
 */
fun android.content.Context.toast(@StringRes res: Int, duration: Int) = Toast.makeText(this, res, duration).show()
