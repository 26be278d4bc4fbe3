/*
 * Builds the faves screen in code: a TabLayout over a ViewPager whose pages are FaveNewFragments,
 * one for all faves and one per FaveType. Each tab selection or reselection calls openEvent with
 * the new position, the previous one and that page's fragment. handleOpenEvent takes the same
 * three arguments and scrolls the page to the top when the two positions match.
 */
package com.vk.fave.fragments

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dalsaza.lite.R
import com.vk.core.fragments.BaseFragment
import com.vk.fave.entities.FaveType

/** The faves: a tab for all of them, then one a kind, each a FaveNewFragment; a tab tapped again scrolls its list to the top. */
class FaveTabFragment : BaseFragment() {

    /**
     * null comes first as the all-faves tab, so a position is an index into types, and
     * FaveNewFragment gets null for that tab.
     */
    private val types = listOf<FaveType?>(null) + FaveType.values()
    private val openEvent = FaveTabOpenEventReference(this)
    private var pager: ViewPager? = null
    /**
     * The last selected tab, passed as previous before it is updated.
     */
    private var selected = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val column = LinearLayout(inflater.context)
        column.orientation = LinearLayout.VERTICAL
        val tabs = TabLayout(inflater.context)
        val pager = ViewPager(inflater.context)
        // The pager needs an id because FragmentPagerAdapter tags its fragments
        // android:switcher:<id>:<position>, which page() looks up.
        pager.id = R.id.fave_pager
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount() = types.size
            override fun getItem(position: Int): Fragment = FaveNewFragment.Builder().withType(types[position]).fragment()
            override fun getPageTitle(position: Int): CharSequence = getString(types[position]?.titleRes ?: R.string.fave_all)
        }
        tabs.setupWithViewPager(pager)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                openEvent(tab.position, selected, page(tab.position))
                selected = tab.position
            }

            // Passing the position twice makes a reselection arrive with position equal to
            // previous.
            override fun onTabReselected(tab: TabLayout.Tab) = openEvent(tab.position, tab.position, page(tab.position))

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
        column.addView(tabs)
        column.addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        this.pager = pager
        return column
    }

    override fun A_() {
        pager = null
        super.A_()
    }

    /** The list of the tab at [position], once the pager has made it. */
    private fun page(position: Int): Fragment? = childFragmentManager.findFragmentByTag("android:switcher:${R.id.fave_pager}:$position")

    /** The tab at [position] was opened, coming from [previous]: opened again, its list ([page]) scrolls to the top. */
    fun handleOpenEvent(position: Int, previous: Int, page: Any?) {
        // Any other page type, or a null page, is ignored.
        if (position == previous) (page as? FaveNewFragment)?.scrollToTop()
    }
}
