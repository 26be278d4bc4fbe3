/*
 * Runs work on the main thread through one shared main-looper Handler, and lets a ThreadLocal be
 * read as a delegated property.
 */
package com.vk.core.util

import android.os.Handler
import android.os.Looper

/** Runs code on the main thread. */
object ThreadUtils {

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnUiThread(r: Runnable) {
        // On the main thread the runnable runs at once, before this call returns; on any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run() else handler.post(r)
    }

    @JvmStatic
    fun runOnUiThread(r: Runnable, delayMs: Long) {
        // Always posted, even when called from the main thread.
        handler.postDelayed(r, delayMs)
    }

    @JvmStatic
    fun postDelayed(r: Runnable, delayMs: Long) {
        handler.postDelayed(r, delayMs)
    }
}

/** A value per thread, made by [init] on the thread's first read; read it as a property (`val x by threadLocal { ... }`). */
fun <T> threadLocal(init: () -> T): ThreadLocal<T> = ThreadLocal.withInitial(init)

operator fun <T> ThreadLocal<T>.getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>): T = get()
