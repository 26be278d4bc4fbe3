/*
 * A text view that shows a message date formatted by MsgDateFormatter and formats again only when
 * the timestamp changes. setDate reuses one StringBuffer. It clears the buffer, lets the formatter
 * append into it, then passes it to setText.
 */
package com.vk.im.ui.views.msg

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import com.vk.im.ui.formatters.MsgDateFormatter

class MsgStickyDateView : TextView {

    private val dateFormatter = MsgDateFormatter(context)
    private val textBuffer = StringBuffer()
    /**
     * -1 means no date has been shown yet, so the first setDate with any other value formats text.
     */
    private var date = -1L

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int,
        defRes: Int
    ) : super(context, attrs, defStyle, defRes)

    fun setDate(date: Long) {
        // Repeated calls with the same timestamp skip formatting and leave the text alone.
        if (this.date != date) {
            this.date = date
            textBuffer.setLength(0)
            dateFormatter.format(date, textBuffer)
            setText(textBuffer)
        }
    }
}
