/*
 * Ties the toolbar's background opacity and a parallax view's offset to how far the list has
 * scrolled. setup registers a scroll listener that adds each dy to scrolled and calls update;
 * setHeader supplies the height at which the toolbar becomes fully opaque.
 */
package com.vk.profile.ui.community

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.vk.lists.RecyclerPaginatedView
import com.vk.profile.ui.header.BaseHeaderView

/**
 * The toolbar over a community's cover: while the cover is enabled, the toolbar is clear over it and grows opaque as
 * the list scrolls the header away; without a cover it stays opaque. [noBackButton]: the screen is a root one.
 */
class CommunityParallax(private val toolbar: Toolbar, private val parallaxView: View?, private val paginatedView: RecyclerPaginatedView,
                        private val recyclerView: RecyclerView, private val noBackButton: Boolean) {
    private var coverEnabled = false
    private var header: BaseHeaderView? = null
    private var scrolled = 0

    fun setup() {
        // Call once: each call adds another listener, so every dy would be counted twice.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                scrolled += dy
                update()
            }
        })
        update()
    }

    fun setHeader(header: BaseHeaderView) {
        this.header = header
    }

    fun setCoverEnabled(enabled: Boolean) {
        coverEnabled = enabled
        update()
    }

    fun isCoverEnabled() = coverEnabled

    fun reset() {
        scrolled = 0
        // Neither value is redrawn until the next update.
        coverEnabled = false
    }

    fun onResume() = update()

    /** The toolbar's opacity: full without a cover, else the part of the header scrolled away. */
    fun update() {
        val height = header?.height ?: 0
        // With a 400px header and 100px scrolled, alpha is 0.25, so 63 of 255; from 400px on it
        // stays 1. No header yet means height 0 and full opacity.
        val alpha = if (!coverEnabled || height == 0) 1f else Math.min(1f, scrolled.toFloat() / height)
        // mutate keeps the change off other drawables sharing this one's state.
        toolbar.background?.mutate()?.alpha = (alpha * 255).toInt()
        // The parallax view moves up half as fast as the list: 100px scrolled gives -50.
        parallaxView?.translationY = -scrolled / 2f
    }
}
