/*
 * Builds a one-character Spannable whose character is replaced by an image span holding the
 * drawable from the constructor's resource. Setters chain on the builder and only store options.
 * getSpannable reads them when called, loads and sizes the drawable, and passes it, with
 * alignment, tint alpha, vertical offset, spacing and theme attribute, to SpannableUtils2, which
 * tints and shifts it while drawing. Setters must be called before getSpannable to affect the
 * result.
 */
package com.vk.core.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.AttrRes
import android.support.annotation.DrawableRes
import android.support.annotation.FloatRange
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.Spannable
import android.text.style.DynamicDrawableSpan
import com.vk.core.util.ContextExt

class SpannableUtils(@DrawableRes private val drawableRes2: Int) {

    @DrawableRes private var iconResId = -1
    private var drawableRes = 0
    private var width = 0
    private var limit = Int.MAX_VALUE
    private var alignment = DynamicDrawableSpan.ALIGN_BASELINE
    private var tinted = false
    private var tintAlpha = -1f
    private var translateY = 0
    private var spacing = 0
    private var themeAttr = 0
    private var level = -1

    fun getSpannable(context: Context): Spannable {
        val spannable = Spannable.Factory.getInstance().newSpannable("F")
        // With a positive icon id, both ids go to ContextExt.getTintedDrawable; otherwise only the
        // constructor's drawable is loaded. Either result is force-unwrapped, so a null load
        // throws.
        var drawable: Drawable = if (iconResId > 0) {
            ContextExt.getTintedDrawable(context, drawableRes2, iconResId)!!
        } else {
            ContextExt.getDrawableCompat(context, drawableRes2)!!
        }
        if (tinted) {
            // Wrapping and mutating gives this span its own drawable state, so the color filter
            // applied while drawing does not change other users of the same resource.
            drawable = DrawableCompat.wrap(drawable).mutate()
        }
        if (drawableRes > 0 && width > 0) {
            drawable.setBounds(0, 0, width, drawableRes)
        } else {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
        if (level > 0) {
            drawable.level = level
        }
        val span = SpannableUtils2(drawable, alignment, tintAlpha, tinted, translateY, spacing, themeAttr)
        // The span covers index 0 to 1, the placeholder character "F".
        spannable.setSpan(span, 0, 1, 0)
        return spannable
    }

    /**
     * Any call turns tinting on; an alpha of 0 keeps the paint color's own alpha, because
     * SpannableUtils2 replaces alpha only when it is above 0.
     */
    fun setTintAlpha(@FloatRange(from = 0.0, to = 1.0) tintAlpha: Float): SpannableUtils {
        this.tintAlpha = tintAlpha
        tinted = true
        return this
    }

    fun setIconResId(@DrawableRes iconResId: Int): SpannableUtils {
        this.iconResId = iconResId
        return this
    }

    fun setTranslateY(translateY: Int): SpannableUtils {
        this.translateY = translateY
        return this
    }

    fun setSpacing(spacing: Int): SpannableUtils {
        this.spacing = spacing
        return this
    }

    fun setThemeAttr(@AttrRes themeAttr: Int): SpannableUtils {
        this.themeAttr = themeAttr
        return this
    }

}
