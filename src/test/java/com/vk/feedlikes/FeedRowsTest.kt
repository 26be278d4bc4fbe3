package com.vk.feedlikes

import android.support.design.widget.TabLayout
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import com.dalsaza.lite.R
import com.vk.feedlikes.views.FeedLikesFilterView
import com.vk.poll.adapters.RecyclerHolderSelection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The feed-likes filter tab is shared by every filter bar; a poll's checkbox row writes into its item. */
@RunWith(RobolectricTestRunner::class)
class FeedRowsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun tabPickedInOneFilterBarIsWhereTheNextOneOpens() {
        val first = FeedLikesFilterView(context)
        val tabs = first.findViewById<TabLayout>(R.id.feed_likes_tablayout)
        assertEquals(5, tabs.tabCount)
        tabs.getTabAt(2)!!.select()

        val second = FeedLikesFilterView(context).findViewById<TabLayout>(R.id.feed_likes_tablayout)
        assertEquals(2, second.selectedTabPosition)
        FeedLikesFilterView.setSelectedTab(0)
    }

    class Option(var selected: Boolean)


    @Test
    fun checkboxRowWritesTheTapIntoItsItemButNotAPayload() {
        val parent = FrameLayout(context)
        val holder = object : RecyclerHolderSelection<Option>(R.layout.poll_selection_row, parent, Option::selected) {
            override fun bind(item: Option) = setChecked(item.selected)
        }
        val option = Option(false)
        holder.bindData(option)
        holder.itemView.performClick()
        assertTrue(option.selected)
        assertTrue(holder.itemView.findViewById<CheckBox>(R.id.poll_checkbox).isChecked)

        holder.applyPayloads(mutableListOf<Any>(false))
        assertFalse(holder.itemView.findViewById<CheckBox>(R.id.poll_checkbox).isChecked)
        assertTrue(option.selected)
    }
}
