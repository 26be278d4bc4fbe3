/*
 * An image span that recolors its drawable while drawing and offsets it within the line. With a
 * theme attribute, the color is resolved from the current theme and applied again only after the
 * theme id changes. Otherwise, when tinting is on, the drawable follows the text paint's color,
 * optionally with a fixed alpha. Spacing widens the reported size and shifts the image right when
 * it still fits the clip.
 */
package com.vk.core.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import com.vk.core.extensions.DrawableExt
import com.vk.core.ui.themes.VKThemeHelper

internal class SpannableUtils2(drawable: Drawable, verticalAlignment: Int,
                              private val alpha: Float,
                              private val tinted: Boolean,
                              private val translateY: Int,
                              private val spacing: Int,
                              private val themeAttr: Int) : ImageSpan(drawable, verticalAlignment) {

    /**
     * Last applied color; a paint color equal to it skips reapplying the filter.
     */
    private var tintColor: Int? = 0
    private var cachedThemeColor: Int = 0

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int,
                      bottom: Int, paint: Paint?) {
        if (themeAttr != 0 && cachedThemeColor != VKThemeHelper.currentThemeId()) {
            cachedThemeColor = VKThemeHelper.currentThemeId()
            tintColor = VKThemeHelper.resolveColor(themeAttr)
            tintColor?.let { DrawableExt.applyColorFilter(drawable.mutate(), it) }
        }
        if (tinted && themeAttr == 0) {
            if (paint?.color != tintColor) {
                tintColor = paint?.color
                if (alpha > 0) {
                    // replace the alpha channel of the paint color with the requested alpha
                    tintColor =
                            ((alpha * 255).toInt() shl 24) or (tintColor!! and 0x00ffffff)
                }
                tintColor?.let { DrawableExt.applyColorFilter(drawable, it) }
            }
        }
        canvas.save()
        canvas.translate(0f, translateY.toFloat())
        // The spacing shift is skipped when it would push the image's right edge to or past the
        // clip's right edge.
        if (spacing + x + drawable.bounds.right < canvas.clipBounds.right) {
            canvas.translate(spacing.toFloat(), 0f)
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint)
        canvas.restore()
    }

    /**
     * Spacing is added to the width so the layout reserves room for the gap the draw shift
     * creates.
     */
    override fun getSize(paint: Paint?, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
            super.getSize(paint, text, start, end, fm) + spacing
}
