/*
 * Tracks the clickable span under a touch. A down on a span holds it and schedules a long press
 * after the system timeout, an up over the same span clicks it, and a cancel drops it. Touches
 * that start off any span are left to TextView.
 */
package com.vk.im.ui.views.span

import android.content.Context
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView

/**
 * A text view whose clickable spans react to a tap (click) and to a long press (handed to
 * [onSpanLongPressListener]); a release within [suppressRelease] (a time in ms) clicks nothing.
 */
class SpanPressableTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : TextView(context, attrs, defStyle) {

    var onSpanLongPressListener: OnSpanLongPressListener? = null
    /**
     * A wall-clock time in ms: releases that come before it click nothing, and the default 0 never
     * blocks.
     */
    var suppressRelease: Long = 0L

    private val forwarder = LongPressForwarder(this)
    private var pressedSpan: ClickableSpan? = null
    /**
     * Hands the held span to the forwarder once the long-press timeout has passed.
     */
    private val longPress = Runnable { pressedSpan?.let { forwarder.onSpanLongPress(this, it) } }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pressedSpan = findSpan(event) ?: return super.onTouchEvent(event)
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
                return true
            }
            MotionEvent.ACTION_UP -> {
                val span = pressedSpan ?: return super.onTouchEvent(event)
                removeCallbacks(longPress)
                pressedSpan = null
                // Clicks only if the finger lifts over the same span it went down on.
                if (System.currentTimeMillis() >= suppressRelease && findSpan(event) === span) span.onClick(this)
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(longPress)
                pressedSpan = null
            }
        }
        // Moves and other events are consumed while a span is held.
        return pressedSpan != null || super.onTouchEvent(event)
    }

    private fun findSpan(event: MotionEvent): ClickableSpan? {
        val text = text as? Spanned ?: return null
        val layout = layout ?: return null
        // Moves the touch into the layout's coordinates by removing the padding and adding the
        // scroll.
        val x = event.x.toInt() - totalPaddingLeft + scrollX
        val y = event.y.toInt() - totalPaddingTop + scrollY
        val line = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        // Takes the spans covering the touched character offset; the first one wins.
        return text.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()
    }
}
