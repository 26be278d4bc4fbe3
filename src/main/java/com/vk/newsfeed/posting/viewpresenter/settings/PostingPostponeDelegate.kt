/*
 * Chains a date dialog into a time dialog on one Calendar and hands the result to the listener set
 * by setOnDateSelected. The time dialog opens only once a date is set, so cancelling the first
 * dialog reports nothing.
 */
package com.vk.newsfeed.posting.viewpresenter.settings

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import java.util.Calendar
import java.util.Date

/** Picks the publish date of a postponed post: a date dialog, then a time dialog, starting at the given date or an hour from now. */
class PostingPostponeDelegate(private val context: Context) {
    private var onDateSelected: ((Date) -> Unit)? = null

    fun setOnDateSelected(listener: (Date) -> Unit) {
        onDateSelected = listener
    }

    fun showDialog(date: Date?) {
        val c = Calendar.getInstance()
        // Without a date the start is one hour from now, e.g. 14:20 starts the dialogs at 15:20.
        if (date != null) c.time = date else c.add(Calendar.HOUR_OF_DAY, 1)
        DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, year, month, day ->
            c.set(year, month, day)
            // The time dialog uses the 24-hour clock; seconds and milliseconds stay those of the
            // starting time.
            TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                c.set(Calendar.HOUR_OF_DAY, hour)
                c.set(Calendar.MINUTE, minute)
                onDateSelected?.invoke(c.time)
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show()
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }
}
