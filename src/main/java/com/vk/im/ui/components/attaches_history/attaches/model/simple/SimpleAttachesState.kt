/*
 * Immutable tab state; each change returns a copy with one part replaced.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.simple

import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState

/** The state of a tab of [SimpleAttachListItem]s, newest first. */
data class SimpleAttachesState(
    override val list: List<SimpleAttachListItem>,
    override val isLoading: Boolean,
    override val isRefreshing: Boolean,
    override val isEndReached: Boolean
) : PageLoadingState<SimpleAttachListItem> {

    /**
     * The copies share the list itself rather than duplicating it.
     */
    override fun withLoading(loading: Boolean) = copy(isLoading = loading)

    override fun withRefreshing(refreshing: Boolean) = copy(isRefreshing = refreshing)

    /**
     * Keeps the loading and refreshing flags, so callers must clear those separately.
     */
    override fun withList(list: List<SimpleAttachListItem>, endReached: Boolean) = copy(list = list, isEndReached = endReached)

    /** A video just added to the dialog goes first. */
    fun setVideoAdded(attachVideo: AttachVideo) = copy(list = listOf(SimpleAttachListItem(HistoryAttach(attachVideo))) + list)
}
