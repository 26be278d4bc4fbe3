/*
 * Converts dp to px and reports display size from the system Resources' DisplayMetrics, read again
 * on every call so no Context is needed. The orientation and tablet checks read a Context's
 * configuration instead.
 */
package com.vk.core.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import kotlin.math.ceil

/** Screen size and density of the app's display: dp to px, width, height, orientation, tablet. */
object Screen {

    private val metrics: DisplayMetrics
        get() = Resources.getSystem().displayMetrics

    @JvmStatic
    fun density() = metrics.density

    @JvmStatic
    fun displayMetrics(): DisplayMetrics = metrics

    /** dp to whole px, rounded. */
    @JvmStatic
    fun dp(dp: Int): Int = Math.round(dp * density())

    /**
     * Math.round rounds half up: 1 dp at density 1.25 is 1.25 px, so it gives 1 px, while b gives
     * 2.
     */
    @JvmStatic
    fun dp(dp: Float): Int = Math.round(dp * density())

    @JvmStatic
    fun dpInt(dp: Int): Int = dp(dp)

    @JvmStatic
    fun dpFloat(dp: Int): Float = dp * density()

    @JvmStatic
    fun dpToPx(dp: Float): Int = dp(dp)

    @JvmStatic
    fun a(dp: Float): Int = dp(dp)

    /** dp to whole px, rounded up. */
    @JvmStatic
    fun b(dp: Float): Int = ceil(dp * density()).toInt()

    @JvmStatic
    fun b(dp: Int): Int = b(dp.toFloat())

    @JvmStatic
    fun width(): Int = metrics.widthPixels

    @JvmStatic
    fun height(): Int = metrics.heightPixels

    @JvmStatic
    fun getHeight(): Int = height()

    @JvmStatic
    fun getScreenHeight(): Int = height()

    /**
     * Any orientation that is not landscape counts as portrait, including an undefined one.
     */
    @JvmStatic
    fun isPortrait(context: Context) = context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun isLand(context: Context) = !isPortrait(context)

    /** A screen whose shorter side is at least 600 dp. */
    @JvmStatic
    fun isTablet(context: Context?) = (context ?: AppContextHolder.context).resources.configuration.smallestScreenWidthDp >= 600

    /**
     * Passes AppContextHolder.context, which throws if it was never set; the overload above also
     * falls back to it when given a null context.
     */
    @JvmStatic
    fun isTablet() = isTablet(AppContextHolder.context)
}
