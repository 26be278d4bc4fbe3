/*
 * Builds a full-width bar of tabs, one for each entry of FeedLikesFilter.filters(), inside the
 * initializer of tabLayout, which also inflates the layout into this view and sets its id, height
 * and background. The selected index lives in the companion object, so every instance shares it,
 * and setSelectedTab changes it. updateSelection applies that index while tabListener is detached,
 * so the listener does not see the select it makes.
 */
package com.vk.feedlikes.views

import android.content.Context
import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ContextExt
import com.dalsaza.lite.R

class FeedLikesFilterView(context: Context) : FrameLayout(context) {

    private val tabListener = FeedLikesTabListener(this)

    /**
     * The run block's steps happen once, at construction; its value is the TabLayout found in the
     * layout just inflated into this view.
     */
    private val tabLayout: TabLayout = run {
        LayoutInflater.from(context).inflate(R.layout.feed_likes_filter, this, true)
        id = R.id.feed_likes_filter_container
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                tabHeight)
        setBackgroundResource(R.drawable.feed_likes_filter_background)
        findViewById<TabLayout>(R.id.feed_likes_tablayout).apply {
            FeedLikesFilter.filters().forEach { tab ->
                addTab(newTab().setText(tab.getTitle()))
            }
        }
    }

    /**
     * Initializers and init blocks run in declaration order, so tabLayout is already built when
     * this runs.
     */
    init {
        updateSelection()
    }

    fun updateSelection(animate: Boolean = false) {
        tabLayout.removeOnTabSelectedListener(tabListener)
        // getTabAt returns null for an index out of range, for example 5 with three tabs, and then
        // no tab is selected.
        val tab = tabLayout.getTabAt(selectedTab)
        if (tab != null) {
            tab.select()
        }
        tabLayout.addOnTabSelectedListener(tabListener)
    }

    companion object {
        /**
         * Read once, from the application context, when the companion object is first used.
         */
        val tabHeight = ContextExt.getDimensionPixelSize(AppContextHolder.context, R.dimen.top_bar_height)

        private var selectedTab = 0

        fun setSelectedTab(index: Int) {
            this.selectedTab = index
        }
    }
}
