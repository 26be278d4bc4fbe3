/*
 * Keeps the video attachment history as a single SimpleAttachesState in a BehaviorSubject, which
 * starts as an empty list with three false flags. setVideoAdded and setVideoDeleted read the
 * current state through getState and publish a derived one. setState replaces the state outright.
 * getItems gives subscribers only the item list, first the current one and then each later one.
 * Both setState and getState cast to SimpleAttachesState, so publishing any other PageLoadingState
 * throws ClassCastException.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.video

import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.model.BaseAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachesState
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

class VideoAttachesModel : BaseAttachesModel<SimpleAttachListItem>() {
    override val mapper: (HistoryAttach) -> SimpleAttachListItem = { SimpleAttachListItem(it) }

    private val stateSubject: BehaviorSubject<PageLoadingState<SimpleAttachListItem>> =
        BehaviorSubject.createDefault(SimpleAttachesState(emptyList(), false, false, false))
    /**
     * Returns the private subject, so the base class and this model read and write one shared
     * stream.
     */
    override val subject: BehaviorSubject<PageLoadingState<SimpleAttachListItem>>
        get() = stateSubject

    // Publishes the state produced from the given one
    private fun updateState(state: SimpleAttachesState, update: (SimpleAttachesState) -> SimpleAttachesState) {
        subject.onNext(update(state))
    }

    fun setVideoAdded(attachVideo: AttachVideo) {
        updateState(getState()) { it.setVideoAdded(attachVideo) }
    }

    override fun setState(state: PageLoadingState<SimpleAttachListItem>) {
        subject.onNext(state as SimpleAttachesState)
    }

    fun setVideoDeleted(attachVideo: AttachVideo) {
        updateState(getState()) {
            // Drops every item whose attach equals the given video. If nothing matches, an equal
            // list is still published and subscribers are notified.
            it.copy(list = it.list.filter { it.historyAttach.attach != attachVideo })
        }
    }

    override fun getItems(): Observable<List<SimpleAttachListItem>> {
        return subject.map(StateToListMapper.instance)
    }

    override fun getState(): SimpleAttachesState {
        return subject.value as SimpleAttachesState
    }

    private class StateToListMapper : Function<PageLoadingState<SimpleAttachListItem>, List<SimpleAttachListItem>> {
        override fun apply(state: PageLoadingState<SimpleAttachListItem>): List<SimpleAttachListItem> {
            return state.list
        }

        companion object {

            /**
             * One stateless mapper instance is reused by every getItems call.
             */
            val instance = StateToListMapper()
        }
    }
}
