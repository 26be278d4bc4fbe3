package com.vk.newsfeed

import com.vk.newsfeed.presenters.NewsfeedPresenter

/** The news feed: the posts of newsfeed.get, newest first, page after page. */
class NewsfeedFragment : EntriesListFragment<NewsfeedPresenter>() {

    override fun createPresenter() = NewsfeedPresenter()

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }
}
