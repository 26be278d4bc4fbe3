/*
 * Gives the default SharedPreferences, looked up through AppContextHolder's context.
 */
package com.vk.core.preference

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.vk.core.util.AppContextHolder

object Preference {

    /** The app's default preferences. */
    @JvmStatic
    fun getPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context)
}
