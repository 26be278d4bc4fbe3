/*
 * Builds a wall.createComment call and returns the new comment's id from the answer.
 */
package com.vk.api.wall

import com.vk.api.base.ApiRequest
import com.vk.dto.common.Attachment
import org.json.JSONObject

/** wall.createComment: a comment with [message] and [attachments] under post [postId] of [ownerId] (a reply to comment [replyTo] when not 0); gives its id. */
class WallCreateComment @JvmOverloads constructor(ownerId: Int, postId: Int, message: String?, attachments: List<Attachment>, replyTo: Int = 0) :
    ApiRequest<Int>("wall.createComment") {
    init {
        // Sent only for a reply. The default of 0 leaves the comment at the top level.
        if (replyTo != 0) param("reply_to_comment", replyTo)
        param("owner_id", ownerId)
        param("post_id", postId)
        param("message", message)
        // Each attachment is written through its toString and the results are joined with commas.
        // An empty list sends no attachments parameter.
        if (attachments.isNotEmpty()) param("attachments", attachments.joinToString(","))
    }

    override fun parseResponse(json: JSONObject) = json.getJSONObject("response").getInt("comment_id")
}
