/*
 * Checks that the filter bar's selected tab is kept outside any one FeedLikesFilterView: a tab
 * picked in one bar is where a newly built bar starts. The last line puts the shared choice back
 * to 0 so later tests start on the first tab.
 */
package com.vk.feedlikes

import android.support.design.widget.TabLayout
import com.dalsaza.lite.R
import com.vk.feedlikes.views.FeedLikesFilterView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The feed-likes filter tab is shared by every filter bar. */
@RunWith(RobolectricTestRunner::class)
class FeedRowsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun tabPickedInOneFilterBarIsWhereTheNextOneOpens() {
        val first = FeedLikesFilterView(context)
        val tabs = first.findViewById<TabLayout>(R.id.feed_likes_tablayout)
        assertEquals(5, tabs.tabCount)
        tabs.getTabAt(2)!!.select()

        // A second view built afterwards reads the choice made in the first.
        val second = FeedLikesFilterView(context).findViewById<TabLayout>(R.id.feed_likes_tablayout)
        assertEquals(2, second.selectedTabPosition)
        FeedLikesFilterView.setSelectedTab(0)
    }
}
