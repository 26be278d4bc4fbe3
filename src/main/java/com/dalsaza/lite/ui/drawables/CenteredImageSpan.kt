/*
 * Draws an image span centred on the text's middle by translating the canvas before the drawable
 * paints itself.
 */
package com.dalsaza.lite.ui.drawables

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** An image span drawn centred on the line's text instead of on its baseline. */
class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        val fm = paint.fontMetricsInt
        canvas.save()
        // y is the baseline and ascent is negative, so ascent -20, descent 6 and image height 30
        // put the top at y - 7 - 15.
        canvas.translate(x, (y + (fm.descent + fm.ascent) / 2 - d.bounds.height() / 2).toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
