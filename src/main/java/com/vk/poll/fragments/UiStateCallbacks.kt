/*
 * Maps the paginated list's four UI states onto the three statuses of PollFilterBottomView,
 * through the fragment's updateVisibilityBottomPanel.
 */
package com.vk.poll.fragments

import com.vk.lists.AbstractPaginatedView
import com.vk.poll.views.PollFilterBottomView

/** The list's state shows in the filter panel: loading, loaded or failed. */
internal class UiStateCallbacks(private val fragment: PollResultsFragment) : AbstractPaginatedView.UiStateCallbacks {
    override fun onLoading() = fragment.updateVisibilityBottomPanel(PollFilterBottomView.Status.PROGRESS)
    /**
     * An empty list is still a finished load, so it shows as success, the same as a list with
     * items.
     */
    override fun onEmptyViewShown() = fragment.updateVisibilityBottomPanel(PollFilterBottomView.Status.SUCCESS)
    override fun onError() = fragment.updateVisibilityBottomPanel(PollFilterBottomView.Status.FAIL)
    override fun onItems() = fragment.updateVisibilityBottomPanel(PollFilterBottomView.Status.SUCCESS)
}
