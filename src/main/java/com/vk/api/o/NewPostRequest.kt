/*
 * Builds a wall.post call. The constructor sets the owner and message, each addAttachment resends
 * the whole attachment list, and exec runs the call as an Observable whose answer is turned into a
 * Post built locally.
 */
package com.vk.api.o

import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import io.reactivex.Observable
import org.json.JSONObject

/**
 * wall.post: a new post with [message] on the wall of [ownerId] (a user, or minus a community); the attachments
 * added go with it ("photo5_7_h,..."). Gives the post as published, dated when sent.
 */
class NewPostRequest(private val ownerId: Int, private val message: String?) : ApiRequest<NewsEntry>("wall.post") {

    /**
     * Kept so that each addAttachment passes the full list joined so far: adding a and then b
     * passes "a" and then "a,b".
     */
    private val attachments = ArrayList<String>()

    init {
        param("owner_id", ownerId)
        param("message", message)
    }

    fun addAttachment(attachment: String) {
        attachments.add(attachment)
        param("attachments", attachments.joinToString(","))
    }

    fun exec(): Observable<NewsEntry> = toObservable()

    /**
     * Only post_id comes from the answer. Owner and message are the values sent, and the date is
     * the device clock in whole seconds, so 5999 ms gives 5.
     */
    override fun parseResponse(json: JSONObject): NewsEntry =
        Post(Owner(ownerId), json.getJSONObject("response").getInt("post_id"), (System.currentTimeMillis() / 1000).toInt(), message)
}
