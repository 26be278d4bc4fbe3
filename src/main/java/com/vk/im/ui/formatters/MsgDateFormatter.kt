/*
 * Tests the time against today, then yesterday, then the current year, and takes the first match.
 * Both date patterns use the default locale as it was when the formatter was built.
 */
package com.vk.im.ui.formatters

import android.content.Context
import com.vk.im.ui.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Writes the day of a message time (ms): "Today", "Yesterday", the day and month in the current
 * year, the day, month and year before it.
 */
class MsgDateFormatter(private val context: Context) {

    private val dayMonth = SimpleDateFormat("d MMMM", Locale.getDefault())
    private val dayMonthYear = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())

    fun format(date: Long, out: StringBuffer) {
        val now = Calendar.getInstance()
        val day = Calendar.getInstance().apply { timeInMillis = date }
        // Calendar.add rolls the year back, so on a year's first day a time on the last day of the
        // year before is still Yesterday.
        val yesterday = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }
        when {
            sameDay(day, now) -> out.append(context.getString(R.string.vkim_date_today))
            sameDay(day, yesterday) -> out.append(context.getString(R.string.vkim_date_yesterday))
            // Later days of the current year also fall here.
            day.get(Calendar.YEAR) == now.get(Calendar.YEAR) -> out.append(dayMonth.format(day.time))
            else -> out.append(dayMonthYear.format(day.time))
        }
    }

    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
