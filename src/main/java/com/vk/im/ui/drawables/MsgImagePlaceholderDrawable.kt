/*
 * Paints the placeholder colour into a rounded rectangle that fills the drawable's bounds, with
 * one radius per corner. The path and rect are reused and rebuilt from the current bounds and
 * corners on each draw, so resizes and setCorners take effect on the next frame.
 */
package com.vk.im.ui.drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.vk.im.ui.R
import com.vk.im.ui.views.Corners

/** The solid rounded shape shown where a message image has not loaded yet. */
class MsgImagePlaceholderDrawable(context: Context, radius: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.vkim_msg_image_placeholder)
    }
    /**
     * A private Corners object; setCorners copies values into it rather than keeping the caller's
     * object.
     */
    private val corners = Corners(radius, radius, radius, radius)
    private val path = Path()
    private val rect = RectF()

    fun setCorners(corners: Corners) {
        this.corners.set(corners.topLeft, corners.topRight, corners.bottomLeft, corners.bottomRight)
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        rect.set(bounds)
        val c = corners
        // Path takes an x and y radius for each corner, clockwise from top-left, so bottomRight
        // comes before bottomLeft here.
        val radii = floatArrayOf(
            c.topLeft.toFloat(), c.topLeft.toFloat(), c.topRight.toFloat(), c.topRight.toFloat(),
            c.bottomRight.toFloat(), c.bottomRight.toFloat(), c.bottomLeft.toFloat(), c.bottomLeft.toFloat())
        path.reset()
        path.addRoundRect(rect, radii, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Translucent, because the rounded corners leave pixels of the bounds unpainted.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
