/*
 * Fetches pages of faves with FaveGet for the current type and tag, pushes each to its view, and
 * remembers the last one in result. PaginationHelper calls reload or loadNext to get a request,
 * then onNewData to run it. type and tag must be set before paging, since each request reads them
 * when it is built.
 */
package com.vk.fave.fragments.contracts

import com.dalsaza.lite.ui.items.PostDisplayItem
import com.vk.api.fave.FaveGet
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.fave.entities.FaveGetResult
import com.vk.fave.entities.FaveTag
import com.vk.fave.entities.FaveType
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.presenters.EntriesListPresenter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/** Loads the faves of one kind and tag (fave.get) page by page for its view; a fave shows as one small row (377). */
class FaveNewPresenter(private val view: FaveBaseView<FaveGetResult>) : EntriesListPresenter(), PaginationHelper.PageLoader<FaveGetResult> {

    var type: FaveType? = null
    var tag: FaveTag? = null
    /** The last page loaded. */
    var result: FaveGetResult? = null
        private set

    private val disposables = CompositeDisposable()

    /**
     * Always restarts at offset 0, whether or not the refresh was pulled.
     */
    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<FaveGetResult> = loadNext(0, helper)

    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<FaveGetResult> =
        FaveGet(type, tag, offset, helper.getPageSize()).toUiObservable()

    override fun onNewData(observable: Observable<FaveGetResult>, isReload: Boolean, helper: PaginationHelper) {
        disposables.add(observable.subscribe(com.vk.fave.fragments.FunctionConsumer {
            // Set before the view is told, so the view can read result during onResultLoaded.
            result = it as FaveGetResult
            view.onResultLoaded(it, isReload)
        }, com.vk.fave.fragments.ErrorLogger))
    }

    /**
     * Entries other than faves keep the base presenter's display items.
     */
    override fun toDisplayItems(entry: NewsEntry): List<PostDisplayItem> =
        if (entry is FaveEntry) listOf(PostDisplayItem(entry, null, 377)) else super.toDisplayItems(entry)
}
