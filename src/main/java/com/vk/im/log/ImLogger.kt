/*
 * Writes to Android's log at error, info and debug levels under the stored tag.
 */
package com.vk.im.log

import android.util.Log

/** The messenger's log under one tag (its class's name). */
class ImLogger(private val tag: String) {

    fun error(e: Throwable) {
        // A throwable without a message is logged under its class name.
        Log.e(tag, e.message ?: e.javaClass.name, e)
    }

    fun error(msg: String) {
        Log.e(tag, msg)
    }

    fun info(msg: String) {
        Log.i(tag, msg)
    }

    fun debug(msg: String) {
        Log.d(tag, msg)
    }
}
