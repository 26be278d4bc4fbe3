/*
 * Starts autoplay on the wrapped fragment when invoked; the fragment must implement
 * FragmentWithAutoPlay, or the cast throws.
 */
package com.vk.fave.fragments

import android.support.v4.app.Fragment
import com.vk.navigation.autoplay.FragmentWithAutoPlay

internal class SetPrimaryItemAutoPlay(private val newFragment: Fragment) : () -> Unit {
    override fun invoke() {
        ((newFragment) as FragmentWithAutoPlay).startAutoPlay()
    }
}
