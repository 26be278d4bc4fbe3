/*
 * Sends wall.deleteComment and reports success only when the answer is exactly 1. A missing
 * response makes getInt throw.
 */
package com.vk.api.wall

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** wall.deleteComment: deletes comment [commentId] on the wall of [ownerId]. */
class WallDeleteComment(ownerId: Int, commentId: Int) : ApiRequest<Boolean>("wall.deleteComment") {
    init {
        param("owner_id", ownerId)
        param("comment_id", commentId)
    }

    override fun parseResponse(json: JSONObject) = json.getInt("response") == 1
}
