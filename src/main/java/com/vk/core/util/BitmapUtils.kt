/*
 * A bitmap's width over its height as a float: 1920×1080 gives about 1.78.
 */
package com.vk.core.util

import android.graphics.Bitmap

object BitmapUtils {
    /** Width / height. */
    @JvmStatic
    fun getAspectRatio(bitmap: Bitmap): Float = bitmap.width.toFloat() / bitmap.height
}
