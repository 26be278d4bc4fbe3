package com.vk.stats

import android.os.SystemClock
import com.dalsaza.lite.utils.L

/** Time the user spends in each section of the app, counted from a screen's resume to its pause. */
object AppUseTime {

    enum class Section { club, discover_comment }

    private val started = HashMap<Any, Long>()
    private val spent = HashMap<Section, Long>()

    @JvmStatic
    @Synchronized
    fun onResume(section: Section, screen: Any) {
        started[screen] = SystemClock.elapsedRealtime()
    }

    @JvmStatic
    @Synchronized
    fun onPause(section: Section, screen: Any) {
        val from = started.remove(screen) ?: return
        val ms = SystemClock.elapsedRealtime() - from
        spent[section] = (spent[section] ?: 0L) + ms
        L.d("AppUseTime", section.name, ms)
    }

    /** Milliseconds spent in the section so far. */
    @JvmStatic
    @Synchronized
    fun spentIn(section: Section): Long = spent[section] ?: 0L
}
