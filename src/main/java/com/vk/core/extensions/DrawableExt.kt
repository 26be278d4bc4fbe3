/*
 * Colours a drawable in one of two ways: a colour filter set on the drawable as given, or a tint
 * set on a mutated, wrapped copy of its state.
 */
package com.vk.core.extensions

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.support.v4.graphics.drawable.DrawableCompat

object DrawableExt {

    /** Paints the drawable in [color] (SRC_IN) and returns it. */
    @JvmStatic
    fun applyColorFilter(drawable: Drawable, color: Int): Drawable {
        // SRC_IN keeps the drawable's alpha and takes the colour from [color], so any shape comes
        // out as one flat colour.
        drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        return drawable
    }

    /** A tinted copy that leaves other users of the drawable's state untouched. */
    @JvmStatic
    fun tint(drawable: Drawable, color: Int): Drawable {
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, color)
        return wrapped
    }
}

fun Drawable.tint(color: Int): Drawable = DrawableExt.tint(this, color)
