/*
 * Runs a paged attach list. Requests go to the engine as commands, their results come back on the
 * main thread and update the model, and each model state is diffed against the list shown last and
 * handed to the view.
 */
package com.vk.im.ui.components.attaches_history.attaches

import android.os.Bundle
import android.support.v7.util.DiffUtil
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.im.engine.ImEngine
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.attaches_history.attaches.model.BaseAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState
import com.vk.im.ui.components.attaches_history.attaches.vc.HistoryAttachesVC
import com.vk.im.ui.components.plus
import com.vk.im.ui.views.adapters.ListItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * A tab of a dialog's attach history: its model (the attaches and loading state) and its view. Pages of the dialog's
 * attaches of [mediaType] come from the server, newest first: the first when the view is made (and on pull to
 * refresh), the next as the list nears its end.
 */
abstract class HistoryAttachesComponent(private val imEngine: ImEngine, private val dialogId: Int, private val mediaType: String) : Component() {

    abstract val vc: HistoryAttachesVC

    abstract fun model(): BaseAttachesModel<*>

    /**
     * The list last handed to the view; it is the old side of the next diff.
     */
    private var shown: List<ListItem> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        val view = vc.createView(parent)
        // The model's subject replays its current state on subscribe, so the view fills at once;
        // states are handled on the main thread.
        model().subject.observeOn(AndroidSchedulers.mainThread()).subscribe { show(it) } + this
        reloadAttaches()
        return view
    }

    override fun onDestroyView() = vc.removeScrollListener()

    private fun show(state: PageLoadingState<*>) {
        // Captured before shown is replaced, so the diff compares against what the view is
        // showing.
        val old = shown
        val list = state.list.map { it as ListItem }
        shown = list
        vc.submitItems(list, DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = list.size
            // Rows match by equals, so a data-class item matches an equal item in the new list.
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition] == list[newPosition]
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = true
        }))
        // The spinner shows only when nothing is listed yet; once rows are shown, later pages load
        // without it.
        vc.setProgressVisible(state.isLoading && list.isEmpty())
        PullToRefreshFunction(vc).invoke(state.isRefreshing)
    }

    /** The next page, unless one is loading or the list is at its end. */
    fun loadNextPage() {
        val state = model().getState()
        // A running refresh also blocks paging, so a page can't land on a list that is being
        // replaced.
        if (state.isLoading || state.isRefreshing || state.isEndReached) return
        // The offset is the number of items loaded so far: with 60 items it asks for start_from
        // 60, count 30.
        imEngine.submitWithCancel(HistoryAttachesGetCmd(dialogId, mediaType, state.list.size, PAGE_SIZE))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(LoadingStartConsumer(this))
            .subscribe(AttachesLoadedConsumer(this), ErrorConsumer(this)) + this
    }

    /** The first page again, in place of the list. */
    fun reloadAttaches() {
        // Set before the request, so loadNextPage stays idle until the refresh ends.
        model().setRefreshing(true)
        imEngine.submitWithCancel(HistoryAttachesGetCmd(dialogId, mediaType, 0, PAGE_SIZE))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AttachesRefreshedConsumer(this), Consumer {
                // On failure the refreshing flag is cleared here, so paging can resume.
                model().setRefreshing(false)
                ErrorConsumer(this).accept(it)
            }) + this
    }

    companion object {
        const val PAGE_SIZE = 30
        /** How near the list's end (in rows) the next page is asked for. */
        const val PREFETCH_DISTANCE = 10
    }
}
