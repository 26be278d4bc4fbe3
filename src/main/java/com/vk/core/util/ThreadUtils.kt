package com.vk.core.util

import android.os.Handler
import android.os.Looper
import kotlin.reflect.KProperty

/** Runs code on the main thread. */
object ThreadUtils {

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnUiThread(r: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run() else handler.post(r)
    }

    @JvmStatic
    fun runOnUiThread(r: Runnable, delayMs: Long) {
        handler.postDelayed(r, delayMs)
    }

    @JvmStatic
    fun postDelayed(r: Runnable, delayMs: Long) {
        handler.postDelayed(r, delayMs)
    }
}

/** A thread-local as a delegated property: each thread reads its own value. */
operator fun <T> ThreadLocal<T>.getValue(thisRef: Any?, property: KProperty<*>): T = get() as T
