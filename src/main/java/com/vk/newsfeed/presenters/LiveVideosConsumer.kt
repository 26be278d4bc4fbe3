/*
 * Handles a recommended-live-videos response: appends its entries to the presenter along with the
 * response's nextFrom, tells the presenter its data changed, and only then marks the pagination
 * helper as no longer loading.
 */
package com.vk.newsfeed.presenters

import com.vk.lists.PaginationHelper
import com.dalsaza.lite.api.newsfeed.NewsfeedGetRecommendedLiveVideos
import io.reactivex.functions.Consumer

internal class LiveVideosConsumer(
    private val presenter: LivePostListPresenter,
    private val paginationHelper: PaginationHelper
) : Consumer<NewsfeedGetRecommendedLiveVideos.Response> {
    override fun accept(response: NewsfeedGetRecommendedLiveVideos.Response) {
        presenter.appendEntries(response, response.nextFrom)
        presenter.onDataChanged()

        paginationHelper.setLoading(false)
    }
}
