/*
 * Keeps a tab's paged attach state. Every change builds a new state from the current one and
 * passes it to setState, so observers see each step.
 */
package com.vk.im.ui.components.attaches_history.attaches.model

import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** The attaches of a history tab, as items of type [T], and its loading state; each change publishes a new state. */
abstract class BaseAttachesModel<T> {

    /**
     * Turns each server attach into the tab's item type when a page is added.
     */
    abstract val mapper: (HistoryAttach) -> T

    abstract val subject: BehaviorSubject<PageLoadingState<T>>

    abstract fun setState(state: PageLoadingState<T>)

    /**
     * Must return the last state set, since every helper here builds on it.
     */
    abstract fun getState(): PageLoadingState<T>

    abstract fun getItems(): Observable<List<T>>

    /**
     * Changes only the loading flag and keeps the items and the other flags.
     */
    fun setLoading(loading: Boolean) = setState(getState().withLoading(loading))

    fun setRefreshing(refreshing: Boolean) = setState(getState().withRefreshing(refreshing))

    /** Appends a page; an empty page ends the list. */
    fun addAttaches(attaches: List<HistoryAttach>) = setState(getState().withList(getState().list + attaches.map(mapper), attaches.isEmpty()))

    /** Replaces the items with the first page. */
    fun setAttaches(attaches: List<HistoryAttach>) = setState(getState().withList(attaches.map(mapper), attaches.isEmpty()))
}
