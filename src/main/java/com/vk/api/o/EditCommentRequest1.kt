/*
 * Abstract base for comment-editing requests: a subclass supplies the method name, and callers
 * chain setters that each add one parameter and return the same request. The reply is never read,
 * so the result carries no data.
 */
package com.vk.api.o

import android.text.TextUtils
import com.vk.api.base.ApiRequest
import com.vk.dto.common.Attachment
import org.json.JSONObject

abstract class EditCommentRequest1(method: String) : ApiRequest<Any>(method) {

    fun setCommentId(commentId: Int): EditCommentRequest1 {
        addIntParam("comment_id", commentId)
        return this
    }

    fun setAttachments(attachments: List<Attachment>): EditCommentRequest1 {
        // An empty list sends a single space instead of omitting the parameter. Otherwise each
        // attachment's toString is joined with commas, e.g. two attachments become "a,b".
        val attachmentsString = if (attachments.isEmpty()) " " else TextUtils.join(",", attachments)
        addParam("attachments", attachmentsString)
        return this
    }

    fun setOwnerId(ownerId: Int): EditCommentRequest1 {
        addIntParam("owner_id", ownerId)
        return this
    }

    override fun parseResponse(json: JSONObject): Any {
        // The reply content is discarded and a fresh Any is returned.
        return Any()
    }

    fun setTopicId(topicId: Int): EditCommentRequest1 {
        addIntParam("topic_id", topicId)
        return this
    }

    fun setMessage(message: String): EditCommentRequest1 {
        addParam("message", message)
        return this
    }

    fun setText(text: String): EditCommentRequest1 {
        addParam("text", text)
        return this
    }

    fun setGroupId(groupId: Int): EditCommentRequest1 {
        addIntParam("group_id", groupId)
        return this
    }
}
