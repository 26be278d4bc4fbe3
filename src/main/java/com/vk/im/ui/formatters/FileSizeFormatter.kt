/*
 * Sizes below 1024 print as whole bytes. Larger ones are divided by 1024 until they fit a unit,
 * then printed with one decimal.
 */
package com.vk.im.ui.formatters

import android.content.Context
import com.vk.im.ui.R
import java.util.Locale

/** Writes a file size in bytes as "812 B", "1.5 KB", "2.3 MB" or "1.1 GB". */
class FileSizeFormatter(context: Context) {
    private val units = arrayOf(
        context.getString(R.string.vkim_file_size_b),
        context.getString(R.string.vkim_file_size_kb),
        context.getString(R.string.vkim_file_size_mb),
        context.getString(R.string.vkim_file_size_gb))

    fun format(size: Long, out: StringBuilder) {
        // Negative sizes also land here: -5 gives "-5 B".
        if (size < 1024) {
            out.append(size).append(' ').append(units[0])
            return
        }
        var value = size.toDouble()
        var unit = 0
        // Stops at the last unit: 2048 GB stays "2048.0 GB".
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Locale.US gives a dot as the decimal sign: 1536 gives "1.5 KB".
        out.append(String.format(Locale.US, "%.1f", value)).append(' ').append(units[unit])
    }
}
