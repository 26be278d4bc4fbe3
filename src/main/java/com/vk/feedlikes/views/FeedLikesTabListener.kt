/*
 * Turns a tab selection into the selected filter position.
 */
package com.vk.feedlikes.views

import android.support.design.widget.TabLayout

/** A tab the user picks becomes the selected filter of every FeedLikesFilterView. */
class FeedLikesTabListener(private val view: FeedLikesFilterView) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Goes to the companion's static setSelectedTab, not to the view passed in; reselecting or
        // leaving a tab does nothing.
        FeedLikesFilterView.setSelectedTab(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
