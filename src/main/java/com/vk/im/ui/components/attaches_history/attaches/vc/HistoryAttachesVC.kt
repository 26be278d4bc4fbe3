/*
 * The surface that the history component drives: it builds the tab's view, applies diffed lists,
 * and shows loading, refreshing, empty and error states.
 */
package com.vk.im.ui.components.attaches_history.attaches.vc

import android.support.v7.util.DiffUtil
import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.views.adapters.ListItem

/** The view of a history tab. */
interface HistoryAttachesVC {
    /** The tab's name. */
    val tabTitle: String

    fun createView(parent: ViewGroup): View

    fun removeScrollListener()

    fun showError(error: Throwable)

    fun setEmptyStateVisible(visible: Boolean)

    /** Shows [list], the changes from the list shown before being [diff]. */
    fun submitItems(list: List<ListItem>, diff: DiffUtil.DiffResult)

    fun setProgressVisible(visible: Boolean)

    fun setRefreshing(refreshing: Boolean)

    /**
     * By default the same as setRefreshing.
     */
    fun showPullToRefreshLoading(loading: Boolean) = setRefreshing(loading)
}
