/*
 * A drawable that fills its whole bounds with a single anti-aliased color, or draws nothing while
 * the color is null; setting the color invalidates it so it redraws.
 */
package com.vk.core.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

internal class ColorFillDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var color: Int? = null
        set(value) {
            field = value
            paint.color = value ?: 0
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {
        color ?: return
        canvas.drawRect(bounds, paint)
    }

    /**
     * Alpha and color filter requests are ignored; only the color property changes what is drawn.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(cf: ColorFilter?) {}

    override fun getOpacity(): Int {
        return PixelFormat.TRANSPARENT
    }

}
