/*
 * Picks the largest unit that fits and truncates the remainder.
 */
package com.vk.music.formatter

import android.content.Context
import com.dalsaza.lite.R

/** A length in words for subtitles: "45 s", "25 min", "1 h 5 min"; empty for none. */
object DurationFormatter {
    @JvmStatic
    fun format(context: Context, seconds: Long): CharSequence {
        // Zero and negative lengths give an empty string.
        if (seconds <= 0) return ""
        if (seconds < 60) return context.getString(R.string.duration_seconds, seconds)
        val minutes = seconds / 60
        if (minutes < 60) return context.getString(R.string.duration_minutes, minutes)
        // 3900 s is 65 min, which gives 1 h 5 min; 7200 s is 120 min, which gives 2 h with no
        // minutes.
        return if (minutes % 60 == 0L) context.getString(R.string.duration_hours, minutes / 60)
        else context.getString(R.string.duration_hours_minutes, minutes / 60, minutes % 60)
    }
}
