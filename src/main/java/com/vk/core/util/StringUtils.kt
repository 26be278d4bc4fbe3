/*
 * Formats counters compactly for display, and formats full numbers with spaces between the
 * thousands.
 */
package com.vk.core.util

import java.util.Locale

/** Counters for display. */
object StringUtils {

    /** 950 → "950", 1200 → "1.2K", 3400000 → "3.4M". */
    @JvmStatic
    fun formatCount(count: Int): String = when {
        count < 1000 -> count.toString()
        count < 1000000 -> short(count / 1000.0, "K")
        else -> short(count / 1000000.0, "M")
    }

    private fun short(value: Double, unit: String): String {
        // Below 10, one decimal is kept and truncated: 1250 gives 1.25 and then "1.2K"; 1000 gives
        // "1.0", trimmed to "1K"; 15600 truncates to "15K".
        val text = if (value < 10) String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10) else value.toInt().toString()
        return text.removeSuffix(".0") + unit
    }

    /** 1234567 → "1 234 567". */
    @JvmStatic
    fun formatNumber(number: Int): String = String.format(Locale.US, "%,d", number).replace(',', ' ')
}
