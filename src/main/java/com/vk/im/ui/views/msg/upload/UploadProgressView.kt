/*
 * Draws a translucent disc and, over it, a clockwise arc from the top whose length is
 * visibleProgress out of progressMax. setProgressAnimated moves that value frame by frame and
 * reports each step to the listener.
 */
package com.vk.im.ui.views.msg.upload

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring over an attach that is being uploaded: the arc grows towards the upload progress, animated,
 * and each drawn step is reported to the [OnVisibleProgressUpdateListener].
 */
class UploadProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnVisibleProgressUpdateListener {
        fun onProgressUpdate(max: Int, progress: Int)
    }

    /**
     * The scale of the arc. It is read on every frame and every draw, so changing it rescales what
     * is shown.
     */
    var progressMax = 1000
    /**
     * A floor for the drawn arc: with 50 and no progress, 18 of 360 degrees show at the default
     * maximum.
     */
    private var progressMin = 0
    private var visibleProgress = 0
    private var listener: OnVisibleProgressUpdateListener? = null
    private var animator: ValueAnimator? = null

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x99000000.toInt() }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 3f * context.resources.displayMetrics.density
    }
    private val rect = RectF()

    fun setProgressMin(min: Int) {
        progressMin = min
        invalidate()
    }

    fun setOnVisibleProgressUpdateListener(listener: OnVisibleProgressUpdateListener?) {
        this.listener = listener
    }

    /** The progress drawn now, out of [progressMax]. */
    fun getVisibleProgress(): Int = visibleProgress

    /**
     * Animates from [fromProgress] out of [fromMax] (nothing when [fromMax] is 0) up to [toProgress]
     * out of [progressMax].
     */
    fun setProgressAnimated(fromMax: Int, fromProgress: Int, toProgress: Int) {
        // A new call replaces any running animation, which stops at its current value.
        animator?.cancel()
        val startFraction = if (fromMax > 0) fromProgress.toFloat() / fromMax else 0f
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = ANIMATION_DURATION
            addUpdateListener {
                // E.g. fromMax 100, fromProgress 50, progressMax 1000 and toProgress 800: the
                // start is 500, and halfway through the value is 650.
                val start = startFraction * progressMax
                setVisibleProgress((start + (toProgress - start) * it.animatedFraction).toInt())
            }
            start()
        }
    }

    private fun setVisibleProgress(progress: Int) {
        visibleProgress = progress
        // Every step, each animation frame included, goes to the listener together with the
        // current maximum.
        listener?.onProgressUpdate(progressMax, progress)
        invalidate()
    }

    override fun onDetachedFromWindow() {
        // Stops the animation so that no frames or listener calls follow detachment.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val size = Math.min(width, height).toFloat()
        // The arc is inset inside the disc by twice its stroke width.
        val pad = arcPaint.strokeWidth * 2
        canvas.drawCircle(width / 2f, height / 2f, size / 2f, bgPaint)
        rect.set(width / 2f - size / 2f + pad, height / 2f - size / 2f + pad, width / 2f + size / 2f - pad, height / 2f + size / 2f - pad)
        // At least 1, so a maximum of 0 does not divide by zero.
        val max = Math.max(progressMax, 1)
        // The drawn value is clamped between progressMin and the maximum.
        val drawn = Math.max(progressMin, Math.min(visibleProgress, max))
        canvas.drawArc(rect, -90f, 360f * drawn / max, false, arcPaint)
    }

    companion object {
        const val FADE_OUT_DURATION = 300L
        const val FADE_OUT_DELAY = 300L
        private const val ANIMATION_DURATION = 200L
    }
}
