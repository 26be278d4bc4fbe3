/*
 * Plugs a LivePostListPresenter into the shared entries list, and lets the presenter tear itself
 * down before the base onDestroy runs.
 */
package com.vk.newsfeed

import com.vk.newsfeed.presenters.LivePostListPresenter

/** The live videos going on now, as feed posts. */
class LivePostListFragment : EntriesListFragment<LivePostListPresenter>() {

    override fun createPresenter() = LivePostListPresenter()

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }
}
