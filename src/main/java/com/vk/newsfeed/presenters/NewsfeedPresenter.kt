/*
 * Feeds NewsfeedGet pages into EntriesListPresenter through addEntries, so each page's nextFrom
 * becomes the cursor loadNext reads. A notification listener is added on construction, so
 * onDestroy must run to remove it and cancel pending requests; otherwise the listener stays
 * registered.
 */
package com.vk.newsfeed.presenters

import com.vk.api.newsfeed.NewsfeedGet
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.controllers.NewsfeedController
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * Presents the news feed: its entries, loaded page by page (newsfeed.get) through [paginationHelper] once the list
 * is bound. A reload replaces the entries shown; each page starts where the previous one's next_from said. The
 * notification [RELOAD] (a post published) loads the first page again.
 */
open class NewsfeedPresenter : EntriesListPresenter(), PaginationHelper.PageLoader<NewsfeedGet.Response> {

    private val disposables = CompositeDisposable()
    private val refresh = RefreshNotificationListener(this)

    init {
        // Registered once per instance, before any list is bound.
        NewsfeedController.getNotifications().addListener(RELOAD, refresh)
    }

    /**
     * A reload always asks for the first page with no cursor, whether or not it came from
     * pull-to-refresh.
     */
    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<NewsfeedGet.Response> =
        NewsfeedGet(null, helper.getPageSize()).toUiObservable()

    /** The page after the entries shown; none when the last page said there is no next one. */
    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<NewsfeedGet.Response> {
        val next = helper.getNextFrom() ?: return Observable.empty()
        return NewsfeedGet(next, helper.getPageSize()).toUiObservable()
    }

    override fun onNewData(observable: Observable<NewsfeedGet.Response>, isReload: Boolean, helper: PaginationHelper) {
        disposables.add(observable.subscribe({
            // The list is cleared only when the response arrives, so old entries stay visible
            // while a reload runs and remain after a failed one.
            if (isReload) clear()
            addEntries(it.items, it.nextFrom)
        }, NewsfeedErrorLogConsumer))
    }

    fun onDestroy() {
        NewsfeedController.getNotifications().removeListener(refresh)
        // Disposing drops pending responses so they aren't added after destroy.
        disposables.clear()
    }

    companion object {
        /** The notification that has the feed load its first page again (a post was published). */
        const val RELOAD = 106
    }
}
