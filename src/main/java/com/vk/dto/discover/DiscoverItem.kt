/*
 * Holds one discover block; both lists default to null, and GatewaysHolder reads gateways while
 * DiscoverLayoutParams looks in articles for the first image.
 */
package com.vk.dto.discover

import com.vk.dto.newsfeed.entries.LatestNewsItem

/** One block of the discover feed: its template, title, and what that template shows (gateways or articles). */
class DiscoverItem(
    val template: Template,
    val title: String? = null,
    val gateways: List<Gateway>? = null,
    val articles: ArrayList<LatestNewsItem>? = null
) {
    enum class Template {
        GATEWAYS, STORIES, LAZY_STORIES, TITLE, GRID_MEDIA, POST_MEDIA, POST_TEXT, HASHTAGS, ARTICLES, LIVE, INFO, ARTICLE, CAROUSEL
    }
}
