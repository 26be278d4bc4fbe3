package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's comment methods of walls (wall.createComment, wall.getComments,
 * wall.editComment), over one in-memory store of comments shared by all users: a comment sent is then in its
 * post's list, and only its author may edit it. Attachments are kept in the API's form ("photo1_2,doc3_4"); an
 * edit whose attachments are blank clears them. Loaded by ApiServer on the first wall.* call.
 */
internal object WallMethods {

    private class Comment(val id: Int, val ownerId: Int, val postId: Int, val fromId: Int, var text: String, var attachments: String)

    private val lock = Object()
    private val comments = ArrayList<Comment>()

    private fun attachments(value: String?) = value?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.joinToString(",") ?: ""

    private fun json(c: Comment): JSONObject {
        val attachments = JSONArray()
        if (c.attachments.isNotEmpty()) c.attachments.split(',').forEach { attachments.put(it) }
        return JSONObject().put("id", c.id).put("owner_id", c.ownerId).put("post_id", c.postId).put("from_id", c.fromId)
            .put("text", c.text).put("attachments", attachments)
    }

    init {
        ApiServer.register("wall.createComment") { call ->
            val text = call.optString("message") ?: ""
            val attachments = attachments(call.optString("attachments"))
            if (text.isBlank() && attachments.isEmpty()) throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: message is empty")
            synchronized(lock) {
                val c = Comment(comments.size + 1, call.int("owner_id"), call.int("post_id"), call.userId, text, attachments)
                comments.add(c)
                JSONObject().put("comment_id", c.id)
            }
        }
        ApiServer.register("wall.getComments") { call ->
            val ownerId = call.int("owner_id")
            val postId = call.int("post_id")
            synchronized(lock) {
                val items = JSONArray()
                comments.filter { it.ownerId == ownerId && it.postId == postId }.forEach { items.put(json(it)) }
                JSONObject().put("count", items.length()).put("items", items)
            }
        }
        ApiServer.register("wall.editComment") { call ->
            val ownerId = call.int("owner_id")
            val commentId = call.int("comment_id")
            synchronized(lock) {
                val c = comments.firstOrNull { it.ownerId == ownerId && it.id == commentId }
                    ?: throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: comment not found")
                if (c.fromId != call.userId) throw ApiServer.Error(15, "Access denied: you can edit only your own comments")
                val text = call.optString("message") ?: c.text
                val attachments = call.optString("attachments")?.let { attachments(it) } ?: c.attachments
                if (text.isBlank() && attachments.isEmpty()) throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: message is empty")
                c.text = text
                c.attachments = attachments
                1
            }
        }
    }
}
