/*
 * Converts dp to pixels, rounding to the nearest whole pixel: 3 dp at density 1.5 is 4.5, which
 * rounds to 5.
 */
package com.vk.extensions

import android.content.res.Resources
import kotlin.math.roundToInt

object ResourcesExt {

    /** dp to whole px at the resources' density. */
    @JvmStatic
    fun dpToPx(res: Resources, dp: Float): Int = (dp * res.displayMetrics.density).roundToInt()

    @JvmStatic
    fun dpToPx(res: Resources, dp: Int): Int = dpToPx(res, dp.toFloat())
}

fun Resources.dpToPx(dp: Float): Int = ResourcesExt.dpToPx(this, dp)
