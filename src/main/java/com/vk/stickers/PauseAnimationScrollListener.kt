/*
 * Tracks animated sticker views by id and switches their activated state all together.
 * Scroll-state changes and pause or resume calls all set one shared paused flag.
 */
package com.vk.stickers

import android.widget.AbsListView
import com.vk.stickers.views.animation.VKAnimationView

/** Holds the animated stickers of a list by id, and keeps them still while the list scrolls or the screen is paused. */
class PauseAnimationScrollListener : AbsListView.OnScrollListener {

    private val views = HashMap<String, VKAnimationView>()
    private var paused = false

    fun add(id: String, view: VKAnimationView) {
        // Adding an id that is already present replaces the earlier view.
        views[id] = view
        // A view added while paused starts deactivated, matching the others.
        view.isActivated = !paused
    }

    fun remove(id: String) {
        // Only stops tracking the view; the view keeps whatever activated state it has.
        views.remove(id)
    }

    fun pause() = setPaused(true)

    fun resume() = setPaused(false)

    /**
     * Forgets every view, but the paused flag stays as it was for views added later.
     */
    fun release() = views.clear()

    private fun setPaused(paused: Boolean) {
        this.paused = paused
        views.values.forEach { it.isActivated = !paused }
    }

    /**
     * Flinging or touch scrolling deactivates every view, and returning to idle reactivates them
     * whatever pause() set earlier.
     */
    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) = setPaused(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
}
