/*
 * Fetches a page of a post's comments in extended form. The comments and owners are parsed with
 * NewsfeedGet's readers, and the result is a list that also carries the total and the authors'
 * names.
 */
package com.vk.api.wall

import com.dalsaza.lite.NewsComment
import com.vk.api.base.ApiRequest
import com.vk.api.newsfeed.NewsfeedGet
import org.json.JSONObject

/** wall.getComments: [count] comments of post [postId] of [ownerId] from [offset] (of comment [commentId]'s thread when not 0), with their count and authors' names. */
class WallGetComments(ownerId: Int, postId: Int, commentId: Int, offset: Int, count: Int) : ApiRequest<WallGetComments.Result>("wall.getComments") {

    /**
     * Result is itself the list of comments, so callers can use it directly. count is the answer's
     * count field, which is 0 when absent, and not the size of the page.
     */
    class Result(items: List<NewsComment>, val count: Int, val names: Map<Int, String?>) : ArrayList<NewsComment>(items)

    init {
        param("owner_id", ownerId)
        param("post_id", postId)
        /**
         * 0 asks for the post's top-level comments, so no comment_id is sent.
         */
        if (commentId != 0) param("comment_id", commentId)
        param("offset", offset)
        param("count", count)
        param("extended", 1)
    }

    override fun parseResponse(json: JSONObject): Result {
        val r = json.getJSONObject("response")
        val items = r.getJSONArray("items")
        return Result((0 until items.length()).map { NewsfeedGet.parseComment(items.getJSONObject(it)) }, r.optInt("count"),
            NewsfeedGet.parseOwners(r).mapValues { it.value.name })
    }
}
