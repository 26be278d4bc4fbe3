/*
 * Hands L.d the word "screen", the activity's simple class name and the given screen name, in that
 * order.
 */
package com.dalsaza.lite

import android.app.Activity
import com.dalsaza.lite.utils.L

object ActivityUtils {
    /** Names the screen [activity] shows, for the analytics log. */
    @JvmStatic
    fun setScreenName(activity: Activity, name: String) = L.d("screen", activity.javaClass.simpleName, name)
}
