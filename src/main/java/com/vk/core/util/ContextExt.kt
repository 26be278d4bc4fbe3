/*
 * Gets colours, dimensions, drawables, quantity strings and the wrapped Activity from a Context.
 * ContextExt holds the static forms for Java callers, and the top-level extensions repeat several
 * of them for Kotlin with the same results. Theme lookups follow references, and when the
 * attribute is missing they return a fixed fallback instead of throwing.
 */
package com.vk.core.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.support.annotation.AttrRes
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.annotation.PluralsRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.TypedValue

/** Context helpers called as ContextExt.x(context, ...) from Java and Kotlin. */
object ContextExt {

    /** The activity behind the context, unwrapping ContextWrappers; null if there is none. */
    @JvmStatic
    fun toActivity(context: Context?): Activity? {
        var c = context
        // Walks the baseContext chain. A ContextThemeWrapper around an Activity yields that
        // Activity, while the application context ends in a base that is neither and yields null.
        while (c != null) {
            if (c is Activity) return c
            c = if (c is ContextWrapper) c.baseContext else null
        }
        return null
    }

    @JvmStatic
    fun getDrawableCompat(context: Context, @DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(context, res)

    /** The drawable tinted with the colour of the theme attribute [attr]. */
    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes res: Int, @AttrRes attr: Int): Drawable? {
        val d = ContextCompat.getDrawable(context, res) ?: return null
        // mutate keeps the tint off other drawables loaded from the same resource, and wrap lets
        // DrawableCompat tint it on older platforms.
        val wrapped = DrawableCompat.wrap(d.mutate())
        // The two-argument color reads a theme attribute; if the attribute is missing, the tint is
        // colour 0, which is fully transparent.
        DrawableCompat.setTint(wrapped, context.color(attr, 0))
        return wrapped
    }

    @JvmStatic
    fun getColorCompat(context: Context, @ColorRes res: Int): Int = ContextCompat.getColor(context, res)

    @JvmStatic
    fun getDimensionPixelSize(context: Context, @DimenRes res: Int): Int = context.resources.getDimensionPixelSize(res)

    /** The dimension a theme attribute holds, in px; 0 when the theme lacks it. */
    @JvmStatic
    fun resolveDimenAttr(context: Context, @AttrRes attr: Int): Int {
        val tv = TypedValue()
        if (!context.theme.resolveAttribute(attr, tv, true)) return 0
        // Reads tv.data as a complex dimension: an attribute holding 56dp on a density-3 screen
        // gives 168 px.
        return TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
    }

    @JvmStatic
    fun getDimensionFromAttr(context: Context, @AttrRes attr: Int): Int = resolveDimenAttr(context, attr)
}

fun Context.toActivity(): Activity? = ContextExt.toActivity(this)

fun Context.getColorCompat(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

fun Context.color(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

/** The colour of a theme attribute, or [default] when the theme lacks it. */
fun Context.color(@AttrRes attr: Int, default: Int): Int {
    val tv = TypedValue()
    if (!theme.resolveAttribute(attr, tv, true)) return default
    // A reference to a resource whose type is not a colour int, such as a colour state list, is
    // read through getColor; an inline colour is tv.data itself.
    return if (tv.resourceId != 0 && tv.type !in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT)
        ContextCompat.getColor(this, tv.resourceId) else tv.data
}

/** The resource id (or data) a theme attribute holds; 0 when the theme lacks it. */
fun Context.attrValue(@AttrRes attr: Int): Int {
    val tv = TypedValue()
    if (!theme.resolveAttribute(attr, tv, true)) return 0
    return if (tv.resourceId != 0) tv.resourceId else tv.data
}

fun Context.getDimensionPixelSize(@DimenRes res: Int): Int = resources.getDimensionPixelSize(res)

fun Context.getDimenPixelSize(@DimenRes res: Int): Int = resources.getDimensionPixelSize(res)

fun Context.dimenPx(@DimenRes res: Int): Int = resources.getDimensionPixelSize(res)

/** The quantity string [res] for [quantity] (the number put in), or "" when the resource is not there. */
fun Context.getStringSafeNotNull(@PluralsRes res: Int, quantity: Int): String =
        try {
            // quantity both picks the plural form and fills the format: 3 with "%d photos" gives
            // "3 photos". Only NotFoundException is caught, so a bad format still throws.
            resources.getQuantityString(res, quantity, quantity)
        } catch (e: Resources.NotFoundException) {
            ""
        }
