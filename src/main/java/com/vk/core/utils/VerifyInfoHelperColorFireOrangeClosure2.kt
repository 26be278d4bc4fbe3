/*
 * Returns the fire_orange color, resolved through the application context, as a no-argument
 * function; invoke delegates to getFireOrangeColor.
 */
package com.vk.core.utils

import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import com.vk.core.util.AppContextHolder
import com.vk.resources.R

internal object VerifyInfoHelperColorFireOrangeClosure2 : Function0<Int> {

    @ColorInt
    override fun invoke(): Int {
        return getFireOrangeColor()
    }

    @ColorInt
    fun getFireOrangeColor(): Int {
        return ContextCompat.getColor(AppContextHolder.context, R.color.fire_orange)
    }

}
