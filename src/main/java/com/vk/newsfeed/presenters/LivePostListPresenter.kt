/*
 * Loads live video pages with NewsfeedGetRecommendedLiveVideos and feeds each response to
 * LiveVideosConsumer, which adds the rows through this presenter. A reload starts with no cursor
 * and a next page with the stored next_from; a reload's response clears the list before it is
 * added.
 */
package com.vk.newsfeed.presenters

import com.dalsaza.lite.api.newsfeed.NewsfeedGetRecommendedLiveVideos
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.lists.PaginationHelper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/** Presents the list of live videos going on now (newsfeed.getRecommendedLiveVideos), page after page. */
class LivePostListPresenter : EntriesListPresenter(), PaginationHelper.PageLoader<NewsfeedGetRecommendedLiveVideos.Response> {

    private val disposables = CompositeDisposable()

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<NewsfeedGetRecommendedLiveVideos.Response> =
        NewsfeedGetRecommendedLiveVideos(null, helper.getPageSize()).toUiObservable()

    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<NewsfeedGetRecommendedLiveVideos.Response> {
        // No stored next_from means no further page: the empty observable completes without a
        // response.
        val next = helper.getNextFrom() ?: return Observable.empty()
        return NewsfeedGetRecommendedLiveVideos(next, helper.getPageSize()).toUiObservable()
    }

    override fun onNewData(observable: Observable<NewsfeedGetRecommendedLiveVideos.Response>, isReload: Boolean, helper: PaginationHelper) {
        // Marks the helper as loading before the request is subscribed.
        helper.setLoading(true)
        // Subscriptions go into disposables so onDestroy can cancel them; errors go to
        // NewsfeedErrorLogConsumer.
        disposables.add(observable.subscribe({
            if (isReload) clear()
            LiveVideosConsumer(this, helper).accept(it)
        }, NewsfeedErrorLogConsumer))
    }

    fun appendEntries(entries: List<NewsEntry>, nextFrom: String?) = addEntries(entries, nextFrom)

    /** The rows changed as a whole. */
    fun onDataChanged() = displayItems.notifySetItems()

    /**
     * Cancels pending loads, so responses arriving afterwards are not applied.
     */
    fun onDestroy() = disposables.clear()
}
