package com.vk.core.util

import android.content.Context
import android.text.format.DateUtils

/** Times as the API gives them: Unix seconds. */
object TimeUtils {

    /** Now, in Unix seconds. */
    @JvmStatic
    fun currentTime(): Int = (System.currentTimeMillis() / 1000).toInt()

    /** Now, in milliseconds. */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /** A Unix-seconds time as a short relative phrase ("5 minutes ago"). */
    @JvmStatic
    @JvmOverloads
    fun formatTime(time: Int, context: Context? = null): String =
            DateUtils.getRelativeTimeSpanString(time * 1000L, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}
