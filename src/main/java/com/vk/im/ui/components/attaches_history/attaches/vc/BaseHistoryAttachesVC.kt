/*
 * Base view controller for one attachment-history tab. createView inflates the layout and wires
 * the RecyclerView with the subclass's layout manager and adapter, a paging scroll listener and
 * pull-to-refresh, all feeding calls back into the component. The component then pushes results
 * back through submitItems, setProgressVisible, setRefreshing, setEmptyStateVisible and showError.
 * The lateinit views exist only after createView, so any of these calls made earlier throws
 * UninitializedPropertyAccessException.
 */
package com.vk.im.ui.components.attaches_history.attaches.vc

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.util.DiffUtil
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayoutManager
import com.pnikosis.materialishprogress.ProgressWheel
import com.vk.extensions.inflate
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.HistoryAttachesComponent
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.views.adapters.DelegationAdapter
import com.vk.im.ui.views.adapters.ListItem

abstract class BaseHistoryAttachesVC(
    private val component: HistoryAttachesComponent,
    private val prefetchDistance: Int
) : HistoryAttachesVC {

    protected abstract fun createLayoutManager(): RecyclerView.LayoutManager

    protected abstract fun getEmptyStateText(): String

    protected var rootView: View? = null
    protected lateinit var attachesRecyclerView: RecyclerView
    private lateinit var progressView: ProgressWheel
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyStateTextView: TextView

    /**
     * Fires on every scroll event. While the user stays past the threshold, loadNextPage is called
     * again on each event.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
            // Example: with 20 items and prefetchDistance 10, the threshold is 20 - 1 - 5 = 14, so
            // a page is requested once position 14 is visible.
            if (findLastVisiblePosition(view) >= getAdapter().itemCount - 1 - prefetchDistance / 2) {
                component.loadNextPage()
            }
        }
    }

    /**
     * For other layout managers, returns 0 while the list can still scroll down, so no load
     * starts. At the bottom it returns itemCount, which always meets the scroll threshold.
     */
    protected fun findLastVisiblePosition(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager
        return when {
            layoutManager is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            layoutManager is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
            layoutManager is FlexboxLayoutManager -> layoutManager.findLastVisibleItemPosition()
            recyclerView.canScrollVertically(1) -> 0
            else -> getAdapter().itemCount
        }
    }

    protected fun hasRootView() = rootView != null

    /**
     * Returns the RecyclerView, not the inflated root, and is valid only after createView.
     */
    fun getView(): View = attachesRecyclerView

    fun findViewByPosition(position: Int) = attachesRecyclerView.layoutManager?.findViewByPosition(position)

    protected abstract fun getAdapter(): DelegationAdapter

    override fun createView(parent: ViewGroup): View {
        val view = parent.inflate(R.layout.vkim_history_attaches, false)

        rootView = view.findViewById(R.id.root_view)
        progressView = view.findViewById(R.id.vkim_progress)
        with(view.findViewById<RecyclerView>(R.id.vkim_recycler_view)) {
            attachesRecyclerView = this
            layoutManager = createLayoutManager()
            // The qualifier is needed because inside with, a bare getAdapter would resolve to the
            // RecyclerView's own getter.
            adapter = this@BaseHistoryAttachesVC.getAdapter()
            addOnScrollListener(scrollListener)
        }
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.vkim_swipe_refresh_layout).apply {
            setColorSchemeResources(R.color.header_blue)
            // A pull gesture reloads all attachments through the component. The spinner stays
            // until setRefreshing(false) is called.
            setOnRefreshListener { component.reloadAttaches() }
        }
        emptyStateTextView = view.findViewById<TextView>(R.id.vkim_empty_list_view).apply {
            text = getEmptyStateText()
        }
        return view
    }

    override
    /**
     * After this, scrolling no longer requests pages. It requires createView to have run.
     */
    fun removeScrollListener() {
        attachesRecyclerView.removeOnScrollListener(scrollListener)
    }

    override fun showError(error: Throwable) {
        NotifyIdUtils.showError(error)
    }

    override fun submitItems(list: List<ListItem>, diff: DiffUtil.DiffResult) {
        // The adapter must hold the new list before the diff is dispatched, and the diff must have
        // been computed against the adapter's previous list.
        getAdapter().setItems(list)
        diff.dispatchUpdatesTo(getAdapter())
    }

    override fun setProgressVisible(visible: Boolean) {
        progressView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Uses the same fallback as findLastVisiblePosition: 0 while more content lies below,
     * otherwise itemCount.
     */
    protected fun findFirstVisiblePosition(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager
        return when {
            layoutManager is LinearLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            layoutManager is GridLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            layoutManager is FlexboxLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            recyclerView.canScrollVertically(1) -> 0
            else -> getAdapter().itemCount
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.setRefreshing(refreshing)
    }

    override fun setEmptyStateVisible(visible: Boolean) {
        // INVISIBLE keeps the text view's space in the layout, unlike the progress wheel, which
        // uses GONE.
        emptyStateTextView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
