package com.vk.im.ui.components.attaches_history.attaches.vc

/** The view of a history tab. */
interface HistoryAttachesVC {
    fun showError(error: Throwable)

    fun setEmptyStateVisible(visible: Boolean)

    fun showPullToRefreshLoading(loading: Boolean)
}
