/*
 * Draws the rating as five 12 dp circles in a row, the first ones opaque and the rest faint.
 * Setting rating redraws the view. The view ignores the measure specs and always measures 60 by 12
 * dp.
 */
package com.dalsaza.lite.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.vk.core.util.Screen

/** Five stars, filled up to the rating (0 to 5). */
class RatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFA000.toInt() }
    private val size = Screen.dp(12)

    var rating = 0f
        set(value) {
            field = value
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(size * 5, size)

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until 5) {
            // The rating is rounded: 2.5 lights three circles and 2.4 lights two.
            paint.alpha = if (i < Math.round(rating)) 255 else 60
            canvas.drawCircle(size * i + size / 2f, size / 2f, size / 2.5f, paint)
        }
    }
}
