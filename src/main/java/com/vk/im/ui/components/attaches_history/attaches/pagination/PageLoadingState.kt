/*
 * Lets the shared paging code read and replace a tab's state without knowing its item type.
 */
package com.vk.im.ui.components.attaches_history.attaches.pagination

/** What a paged list of attaches shows: its items, whether a page or a refresh is loading, whether the end is reached. */
interface PageLoadingState<T> {
    val list: List<T>
    val isLoading: Boolean
    val isRefreshing: Boolean
    /**
     * Once this is true, the component asks for no more pages.
     */
    val isEndReached: Boolean

    fun withLoading(loading: Boolean): PageLoadingState<T>

    fun withRefreshing(refreshing: Boolean): PageLoadingState<T>

    /** The state with [list] as its items; [endReached] when no more pages follow. */
    fun withList(list: List<T>, endReached: Boolean): PageLoadingState<T>
}
