/*
 * One shared holder, reached through instance(), keeps an optional Helper. A Helper's update asks
 * its FragmentWithAutoPlay to start auto play again, and activeHelper returns whichever helper was
 * last assigned.
 */
package com.dalsaza.lite.media

import com.vk.navigation.autoplay.FragmentWithAutoPlay

/** The screen whose videos play by themselves now, if any; a screen that changes its list asks it to start again. */
class AutoPlayInstanceHolder {
    var helper: Helper? = null

    class Helper(private val screen: FragmentWithAutoPlay) {
        fun update() = screen.startAutoPlay()
    }

    fun activeHelper(): Helper? = helper

    companion object {
        private val instance = AutoPlayInstanceHolder()

        @JvmStatic
        fun instance() = instance
    }
}
