/*
 * Declares the single hook a screen exposes for starting its own autoplay.
 */
package com.vk.navigation.autoplay

/** A screen whose videos or GIFs start playing by themselves once it is the one shown. */
interface FragmentWithAutoPlay {
    fun startAutoPlay()
}
