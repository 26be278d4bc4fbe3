/*
 * A self-animating drawable: while it runs, each draw works out a phase from the elapsed time and
 * invalidates itself to ask for the next frame. It therefore animates only while its host keeps
 * drawing it.
 */
package com.vk.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/** A location mark: a dot with a ring that grows and fades out again and again while it is shown. */
class LocatorIndicatorDrawable(context: Context) : Drawable(), Animatable {

    private val density = context.resources.displayMetrics.density
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF5181B8.toInt() }
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF5181B8.toInt() }
    private var startTime = 0L
    private var running = false

    override fun draw(canvas: Canvas) {
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        val max = minOf(bounds.width(), bounds.height()) / 2f
        // The phase runs from 0 to 1 over each 1.5 s period; 750 ms after start it is 0.5, so the
        // ring has half the maximum radius and alpha 40.
        val phase = if (running) ((SystemClock.uptimeMillis() - startTime) % PERIOD_MS) / PERIOD_MS.toFloat() else 0f
        ring.alpha = (80 * (1 - phase)).toInt()
        canvas.drawCircle(cx, cy, max * phase, ring)
        // The dot's radius is 4dp, capped at half the shorter side of the bounds.
        canvas.drawCircle(cx, cy, minOf(max, 4 * density), dot)
        // After stop, the next draw uses phase 0, so the ring shrinks to nothing and no further
        // frame is requested.
        if (running) invalidateSelf()
    }

    override fun start() {
        // Calling start while already running keeps the first start time, so the ring does not
        // jump.
        if (!running) {
            running = true
            startTime = SystemClock.uptimeMillis()
            invalidateSelf()
        }
    }

    override fun stop() {
        running = false
    }

    override fun isRunning() = running

    override fun setAlpha(alpha: Int) {
        dot.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        dot.colorFilter = colorFilter
        ring.colorFilter = colorFilter
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    private companion object {
        const val PERIOD_MS = 1500L
    }
}
