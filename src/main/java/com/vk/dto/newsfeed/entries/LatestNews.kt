/*
 * Holds a latest-news block; each block gets one ViewState, whose tracked flag starts false and
 * changes only through setTracked, so the flag lives as long as the block object.
 */
package com.vk.dto.newsfeed.entries

/** A block of the feed with the latest news: its title, its articles, and whether its view was tracked. */
class LatestNews(@JvmField val title: String?, @JvmField val items: List<LatestNewsItem>) : NewsEntry() {

    class ViewState {
        private var tracked = false

        fun isTracked() = tracked

        fun setTracked(tracked: Boolean) {
            this.tracked = tracked
        }
    }

    private val viewState = ViewState()

    fun getViewState() = viewState
}
