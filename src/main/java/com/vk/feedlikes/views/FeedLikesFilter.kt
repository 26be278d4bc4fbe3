/*
 * Lists the like-feed filters, each with the string resource of its title.
 */
package com.vk.feedlikes.views

import com.dalsaza.lite.R

/** The kinds of liked entries that the feed of likes can be narrowed to, in the order the tabs show them. */
enum class FeedLikesFilter(private val title: Int) {
    ALL(R.string.feed_likes_filter_all),
    POSTS(R.string.feed_likes_filter_posts),
    PHOTOS(R.string.feed_likes_filter_photos),
    VIDEOS(R.string.feed_likes_filter_videos),
    ARTICLES(R.string.feed_likes_filter_articles);

    fun getTitle(): Int = title

    companion object {
        /**
         * values() returns declaration order, so ALL is always first.
         */
        fun filters(): List<FeedLikesFilter> = values().toList()
    }
}
