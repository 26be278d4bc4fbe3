/*
 * Tints drawables with colour resources and sets one compound drawable on a TextView at its
 * intrinsic size.
 */
package com.vk.core.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.widget.TextView

object DrawableUtils {

    /** The drawable [res] tinted with the colour resource [colorRes]. */
    @JvmStatic
    fun tint(context: Context, res: Int, colorRes: Int): Drawable? {
        val d = ContextCompat.getDrawable(context, res) ?: return null
        // mutate keeps the tint off other drawables that share this resource's state.
        val wrapped = DrawableCompat.wrap(d.mutate())
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorRes))
        return wrapped
    }

    @JvmStatic
    fun getTintedDrawable(context: Context, res: Int, colorRes: Int): Drawable? = tint(context, res, colorRes)

    /**
     * Replaces all four compound drawables, so any top, right or bottom drawable is cleared;
     * setRightDrawable clears the others in the same way.
     */
    @JvmStatic
    fun setLeftDrawable(view: TextView, d: Drawable?) = view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)

    @JvmStatic
    fun setRightDrawable(view: TextView, d: Drawable?) = view.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null)
}
