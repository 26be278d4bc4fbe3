/*
 * Supplies the private "keyboard" shared preferences as a no-argument function; each call fetches
 * them again from the application context.
 */
package com.vk.core.vc

import android.content.Context
import android.content.SharedPreferences
import com.vk.core.util.AppContextHolder

internal object KeyboardControllerPreferencesClosure2 : Function0<SharedPreferences> {

    override fun invoke(): SharedPreferences {
        return getPreferences()
    }

    fun getPreferences(): SharedPreferences {
        return AppContextHolder.context.getSharedPreferences("keyboard", Context.MODE_PRIVATE)
    }

}
