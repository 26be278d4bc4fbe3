/*
 * Collects log lines in one bounded StringBuilder, locking on the buffer itself, which file dumps
 * lock on too.
 */
package com.vk.m

import com.dalsaza.lite.utils.L

/** The in-memory log: the latest lines written through L, dumped to the file by Logcat. */
object LogWriter {

    private const val MAX_SIZE = 1024 * 256

    @JvmField
    val buffer = StringBuilder(1024 * 16)

    fun append(type: L.LogType, tag: String?, message: String?) {
        synchronized(buffer) {
            buffer.append(type.name.uppercase()).append('/').append(tag).append(": ").append(message).append('\n')
            // Trims the oldest characters: at 262,150 characters it drops the first 6 and keeps
            // the newest 262,144.
            if (buffer.length > MAX_SIZE) buffer.delete(0, buffer.length - MAX_SIZE)
        }
    }
}
