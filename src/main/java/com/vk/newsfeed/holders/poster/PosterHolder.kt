/*
 * A blank row that also implements the list's scroll listener. Both callbacks have empty bodies,
 * so rotation and scroll events reach it and change nothing.
 */
package com.vk.newsfeed.holders.poster

import android.view.ViewGroup
import com.vk.common.view.listeners.CommonScrollListener
import com.vk.newsfeed.holders.BlankEntryHolder

/** A text post on a poster background (no entry of this app has one): it hears the device's rotation and the list's scroll. */
class PosterHolder(parent: ViewGroup) : BlankEntryHolder(parent), CommonScrollListener {
    fun onRotationChanged(x: Float, y: Float) {}

    override fun onScrolled(dx: Int, dy: Int) {}
}
