/*
 * Feeds PaginationHelper for the results screen. A reload asks the fragment for a request under
 * its current filterParams; new data goes to the fragment on the main thread, and errors go to its
 * errorHandler.
 */
package com.vk.poll.fragments

import com.vk.dto.polls.PollExtraWithCriteria
import com.vk.extensions.VKRxExt
import com.vk.lists.PaginationHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/** The results come in one page, under the current filter; there is no next page. */
internal class PaginationListener(private val fragment: PollResultsFragment) : PaginationHelper.PageLoader<PollExtraWithCriteria> {

    /**
     * An empty stream ends paging after the first load.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<PollExtraWithCriteria> = Observable.empty()

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean) = fragment.buildRequest(fragment.filterParams)

    override fun onNewData(observable: Observable<PollExtraWithCriteria>, isReload: Boolean, helper: PaginationHelper) {
        val onData = PollResultsFragmentPaginationListenerOnNewDataClosure1x1(fragment)
        VKRxExt.addTo(observable.observeOn(AndroidSchedulers.mainThread()).subscribe({ onData(it) }, { fragment.errorHandler(it) }), fragment)
    }
}
