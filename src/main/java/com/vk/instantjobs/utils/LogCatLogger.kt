/*
 * Writes job log lines to Logcat under one tag, with stack traces for errors. A throwable with no
 * message is logged under its class name instead.
 */
package com.vk.instantjobs.utils

import android.util.Log
import com.vk.instantjobs.InstantJobLogger

class LogCatLogger(private val tag: String) : InstantJobLogger {

    override fun logVerbose(msg: String) {
        Log.v(tag, msg)
    }

    override fun logDebug(msg: String) {
        Log.d(tag, msg)
    }

    override fun logErrorMessage(msg: String) {
        Log.e(tag, msg)
    }

    override fun logError(msg: String, throwable: Throwable) {
        Log.e(tag, msg, throwable)
    }

    override fun logException(throwable: Throwable) {
        Log.e(tag, throwable.message ?: throwable.javaClass.name, throwable)
    }
}
