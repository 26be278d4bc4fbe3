/*
 * Times each resumed screen: onResume stamps it, and onPause removes the stamp and logs the
 * elapsed milliseconds under the section's name.
 */
package com.vk.stats

import android.os.SystemClock
import com.dalsaza.lite.utils.L

/** Time the user spends in each section of the app, counted from a screen's resume to its pause and logged. */
object AppUseTime {

    enum class Section { club, discover_comment }

    private val started = HashMap<Any, Long>()

    @JvmStatic
    @Synchronized
    fun onResume(section: Section, screen: Any) {
        started[screen] = SystemClock.elapsedRealtime()
    }

    @JvmStatic
    @Synchronized
    fun onPause(section: Section, screen: Any) {
        // A pause with no earlier resume, or a second pause, logs nothing.
        val from = started.remove(screen) ?: return
        L.d("AppUseTime", section.name, SystemClock.elapsedRealtime() - from)
    }
}
