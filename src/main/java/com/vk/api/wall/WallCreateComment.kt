package com.vk.api.wall

import com.vk.api.base.ApiRequest
import com.vk.dto.common.Attachment
import org.json.JSONObject

/** wall.createComment: a comment with [message] and [attachments] under post [postId] of [ownerId]; gives its id. */
class WallCreateComment(ownerId: Int, postId: Int, message: String?, attachments: List<Attachment>) :
    ApiRequest<Int>("wall.createComment") {
    init {
        param("owner_id", ownerId)
        param("post_id", postId)
        param("message", message)
        if (attachments.isNotEmpty()) param("attachments", attachments.joinToString(","))
    }

    override fun parseResponse(json: JSONObject) = json.getJSONObject("response").getInt("comment_id")
}
