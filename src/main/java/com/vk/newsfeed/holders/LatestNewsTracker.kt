/*
 * Each call sets the entry's view state to tracked and then sends one analytics event.
 */
package com.vk.newsfeed.holders

import com.dalsaza.lite.data.Analytics
import com.vk.dto.newsfeed.entries.LatestNews

/** Reports that a latest-news block was seen, with the track codes of its articles, and marks it tracked. */
class LatestNewsTracker {

    fun trackView(news: LatestNews) {
        news.getViewState().setTracked(true)
        // Articles without a track code are skipped. For example, codes "a", null and "b" are sent
        // as "a,b".
        Analytics.track("latest_news_view").addParam("track_codes", news.items.mapNotNull { it.trackCode }.joinToString(",")).commit()
    }
}
