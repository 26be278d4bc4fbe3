/*
 * Requests one page of recommended live videos and parses the answer with the shared news feed
 * page parser, returning the entries as a list that also carries the next page's cursor.
 */
package com.dalsaza.lite.api.newsfeed

import com.vk.api.base.ApiRequest
import com.vk.api.newsfeed.NewsfeedGet
import com.vk.dto.newsfeed.entries.NewsEntry
import org.json.JSONObject

/** newsfeed.getRecommendedLiveVideos: a page of posts with live videos, [count] from [startFrom]; next_from starts the next page. */
class NewsfeedGetRecommendedLiveVideos(startFrom: String?, count: Int) : ApiRequest<NewsfeedGetRecommendedLiveVideos.Response>("newsfeed.getRecommendedLiveVideos") {

    /**
     * Copies the parsed items, so the page is itself a List<NewsEntry> with nextFrom beside it.
     */
    class Response(items: List<NewsEntry>, val nextFrom: String?) : ArrayList<NewsEntry>(items)

    init {
        param("count", count)
        param("start_from", startFrom)
    }

    override fun parseResponse(json: JSONObject): Response {
        val page = NewsfeedGet.parsePage(json.getJSONObject("response"))
        return Response(page.items, page.nextFrom)
    }
}
