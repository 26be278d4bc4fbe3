/*
 * Draws two drawables over the same bounds, the shadow under the fill, and takes its padding from
 * the shadow alone.
 */
package com.vk.core.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable

/** A card background: the shadow drawn first, then the fill painted in [fillColor] (0 leaves it as it is). */
class CompositeNinePatchDrawable(
        private val shadow: Drawable,
        private val fill: Drawable,
        fillColor: Int
) : Drawable() {

    init {
        // The drawable is mutated first so that the tint does not reach other drawables loaded
        // from the same resource and sharing its state.
        if (fillColor != 0) fill.mutate().colorFilter = PorterDuffColorFilter(fillColor, PorterDuff.Mode.SRC_IN)
    }

    override fun onBoundsChange(bounds: Rect) {
        shadow.bounds = bounds
        fill.bounds = bounds
    }

    override fun draw(canvas: Canvas) {
        shadow.draw(canvas)
        fill.draw(canvas)
    }

    override fun getPadding(padding: Rect): Boolean = shadow.getPadding(padding)

    override fun setAlpha(alpha: Int) {
        shadow.alpha = alpha
        fill.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Replaces the fillColor tint set in init and leaves the shadow untouched.
        fill.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
