/*
 * Parses response.items into Articles in order and returns them as a Result, which is the list
 * itself plus the subscribed flag.
 */
package com.vk.api.articles

import com.vk.api.base.ApiRequest
import com.vk.dto.articles.Article
import org.json.JSONObject

/** articles.getOwnerPublished: [count] articles of author [ownerId] from [offset], and whether the user is subscribed to the author. */
class ArticlesGetOwnerPublished(ownerId: Int, offset: Int, count: Int) : ApiRequest<ArticlesGetOwnerPublished.Result>("articles.getOwnerPublished") {

    class Result(items: List<Article>, val subscribed: Boolean) : ArrayList<Article>(items)

    init {
        param("owner_id", ownerId)
        param("offset", offset)
        param("count", count)
    }

    override fun parseResponse(json: JSONObject): Result {
        val r = json.getJSONObject("response")
        val items = r.getJSONArray("items")
        // optInt gives 0 when is_subscribed is absent, so only a value of 1 counts as subscribed.
        return Result((0 until items.length()).map { Article(items.getJSONObject(it)) }, r.optInt("is_subscribed") == 1)
    }
}
