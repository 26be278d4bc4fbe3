/*
 * Keeps the state in a BehaviorSubject, which both stores the latest state and pushes it to
 * observers.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.simple

import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.model.BaseAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** The attaches of a tab that shows them one a row (links, audio), and its loading state. */
class SimpleAttachesModel : BaseAttachesModel<SimpleAttachListItem>() {
    override val mapper: (HistoryAttach) -> SimpleAttachListItem = { SimpleAttachListItem(it) }

    /**
     * Starts empty and idle, so getState never finds the subject empty.
     */
    override val subject: BehaviorSubject<PageLoadingState<SimpleAttachListItem>> =
        BehaviorSubject.createDefault(SimpleAttachesState(emptyList(), false, false, false))

    override fun setState(state: PageLoadingState<SimpleAttachListItem>) = subject.onNext(state)

    override fun getState(): PageLoadingState<SimpleAttachListItem> = subject.value!!

    /**
     * Emits the item list alone, once per published state, including states where only a flag
     * changed.
     */
    override fun getItems(): Observable<List<SimpleAttachListItem>> = subject.map { it.list }
}
