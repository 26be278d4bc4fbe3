/*
 * Collects log arguments into one message plus an optional throwable, and writes each line to
 * LogWriter and to every enabled target. The only target set up here is a console target that is
 * always enabled.
 */
package com.dalsaza.lite.utils

import android.util.Log
import com.vk.m.LogTarget
import com.vk.m.LogWriter
import java.util.concurrent.CopyOnWriteArrayList

/** The app's log: each line goes to the enabled targets and to the in-memory buffer that Logcat dumps. */
object L {

    enum class LogType { v, d, i, w, e }

    private const val TAG = "vk"

    /**
     * A CopyOnWriteArrayList, so write iterates a snapshot and targets added meanwhile don't make
     * it throw.
     */
    private val targets = CopyOnWriteArrayList<LogTarget>(listOf(object : LogTarget.ConsoleLogTarget() {
        override val isEnabled: Boolean
            get() = true
    }))

    @JvmStatic
    fun v(vararg args: Any?) = print(LogType.v, args)

    @JvmStatic
    fun d(vararg args: Any?) = print(LogType.d, args)

    @JvmStatic
    fun i(vararg args: Any?) = print(LogType.i, args)

    @JvmStatic
    fun w(vararg args: Any?) = print(LogType.w, args)

    @JvmStatic
    fun e(vararg args: Any?) = print(LogType.e, args)

    /**
     * Passes the throwable as the only argument, so it becomes the trace; a null becomes the
     * message "null".
     */
    @JvmStatic
    fun error(tr: Throwable?) = print(LogType.e, arrayOf(tr))

    /** One message under the caller's own tag. */
    @JvmStatic
    fun log(tag: String?, message: String?) = write(LogType.d, tag ?: TAG, message, null)

    /** The arguments joined by spaces; a throwable among them is printed with its trace. */
    private fun print(type: LogType, args: Array<out Any?>) {
        var tr: Throwable? = null
        val msg = StringBuilder()
        // Example: d("load", 3, ex) gives message "load 3" and trace ex. A second throwable is
        // appended to the text instead, and an empty array adds nothing.
        for (a in args) {
            when (a) {
                is Throwable -> if (tr == null) tr = a else msg.append(a).append(' ')
                is Array<*> -> if (a.isNotEmpty()) msg.append(a.joinToString(" ")).append(' ')
                else -> msg.append(a).append(' ')
            }
        }
        write(type, TAG, msg.toString().trim(), tr)
    }

    private fun write(type: LogType, tag: String, message: String?, tr: Throwable?) {
        LogWriter.append(type, tag, if (tr == null) message else "$message\n${Log.getStackTraceString(tr)}")
        for (t in targets) {
            if (!t.isEnabled) continue
            if (tr == null) t.println(type, tag, message) else t.printlnWithTrace(type, tag, message, tr)
        }
    }
}
