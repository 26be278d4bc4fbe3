/*
 * Defines a log sink for typed messages with optional throwables; subclasses supply output, while
 * isEnabled defaults to false and flush and close do nothing.
 */
package com.vk.m

import android.util.Log
import com.dalsaza.lite.utils.L.LogType

abstract class LogTarget {

    open val isEnabled: Boolean
        get() = false


    abstract fun println(type: LogType, tag: String?, message: String?)

    abstract fun printlnWithTrace(type: LogType, tag: String?, message: String?, tr: Throwable?)

    open fun flush() {

    }

    open fun close() {

    }

    /**
     * Sends each LogType to android.util.Log at the matching priority, v through e.
     */
    open class ConsoleLogTarget : LogTarget() {
        override fun println(type: LogType, tag: String?, message: String?) {
            when (type) {
                LogType.v ->
                    Log.println(Log.VERBOSE, tag, message)
                LogType.d ->
                    Log.println(Log.DEBUG, tag, message)
                LogType.i ->
                    Log.println(Log.INFO, tag, message)
                LogType.w ->
                    Log.println(Log.WARN, tag, message)
                LogType.e ->
                    Log.println(Log.ERROR, tag, message)
            }
        }

        override fun printlnWithTrace(type: LogType, tag: String?, message: String?, tr: Throwable?) {
            // The stack trace follows the message after a newline in one entry, so it is logged at
            // the same priority.
            println(type, tag, "$message\n${Log.getStackTraceString(tr)}")
        }
    }
}
