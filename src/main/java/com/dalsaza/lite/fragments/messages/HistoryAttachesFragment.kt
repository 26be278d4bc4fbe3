/*
 * Shows a dialog's link, audio and video attachment components as tabs. onCreate builds the three
 * components. Each component's view is stacked in one FrameLayout, and a tab with its title is
 * added in the same order, so a tab's position is also its view's child index. Selecting a tab
 * shows that child and hides the rest. Component views are destroyed with the fragment's view, and
 * the components with the fragment.
 */
package com.dalsaza.lite.fragments.messages

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dalsaza.lite.im.ImEngineProvider
import com.vk.im.ui.bridges.ImUiBridgeProvider
import com.vk.im.ui.components.attaches_history.attaches.AudioAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.HistoryAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.LinkAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.VideoAttachesComponent
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys

/** A dialog's attachments by kind (its argument: the dialog id): a tab each for links, audio and video. */
class HistoryAttachesFragment : Fragment() {

    /**
     * This order fixes both the tab order and the child indexes. onCreate sets it before any view
     * is made.
     */
    private lateinit var tabs: List<HistoryAttachesComponent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        val engine = ImEngineProvider.get()
        // Requires the DIALOG_ID argument; without arguments the !! throws.
        val dialogId = arguments!!.getInt(NavigatorKeys.DIALOG_ID)
        tabs = listOf(LinkAttachesComponent(context, engine, dialogId),
            AudioAttachesComponent(context, engine, dialogId, ImUiBridgeProvider.get().audioPlayer()),
            VideoAttachesComponent(context, engine, dialogId))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val content = FrameLayout(context)
        val tabLayout = TabLayout(context)
        // Adding the view and its tab in one pass keeps their indexes aligned. For example,
        // tapping the tab at position 1 shows the audio view.
        tabs.forEach { tab ->
            content.addView(tab.createView(inflater, content, null, savedInstanceState))
            tabLayout.addTab(tabLayout.newTab().setText(tab.vc.tabTitle))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(content, tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The first tab is selected before the listener is attached, so its view is shown here
        // directly. Without this call all three views would stay visible.
        show(content, 0)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabLayout)
            // A height of 0 with weight 1 gives the content all the space left under the tabs.
            addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    private fun show(content: ViewGroup, position: Int) {
        // For example, position 2 with three children sets children 0 and 1 to GONE and child 2 to
        // VISIBLE.
        for (i in 0 until content.childCount) content.getChildAt(i).visibility = if (i == position) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        tabs.forEach { it.destroyView() }
    }

    override fun onDestroy() {
        super.onDestroy()
        tabs.forEach { it.destroy() }
    }

    companion object {
        fun open(context: Context?, dialogId: Int) =
            Navigator(HistoryAttachesFragment::class.java, Bundle().apply { putInt(NavigatorKeys.DIALOG_ID, dialogId) }).open(context)
    }
}
