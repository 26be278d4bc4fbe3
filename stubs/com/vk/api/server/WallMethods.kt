package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's methods of walls: posts (wall.post, wall.get; the news feed of NewsfeedMethods
 * reads the same posts) and comments (wall.createComment, wall.getComments), over one in-memory
 * store shared by all users: a post sent is then on its wall, a comment in its post's list. Attachments are kept
 * in the API's form ("photo1_2,doc3_4"). Loaded by ApiServer on the first wall.* call.
 */
internal object WallMethods {

    private class Comment(val id: Int, val ownerId: Int, val postId: Int, val fromId: Int, var text: String, var attachments: String)

    /** A post on the wall of [ownerId] (a user, or minus a community), written by [fromId] at [date] (unix seconds). */
    internal class Post(val id: Int, val ownerId: Int, val fromId: Int, val date: Int, val text: String, val attachments: String)

    private val lock = Object()
    private val comments = ArrayList<Comment>()
    private val posts = ArrayList<Post>()

    /** Every post, newest first. */
    internal fun posts(): List<Post> = synchronized(lock) { posts.reversed() }

    internal fun json(p: Post): JSONObject {
        val attachments = JSONArray()
        if (p.attachments.isNotEmpty()) p.attachments.split(',').forEach { attachments.put(it) }
        return JSONObject().put("id", p.id).put("owner_id", p.ownerId).put("from_id", p.fromId).put("date", p.date)
            .put("text", p.text).put("attachments", attachments)
    }

    private fun attachments(value: String?) = value?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.joinToString(",") ?: ""

    private fun json(c: Comment): JSONObject {
        val attachments = JSONArray()
        if (c.attachments.isNotEmpty()) c.attachments.split(',').forEach { attachments.put(it) }
        return JSONObject().put("id", c.id).put("owner_id", c.ownerId).put("post_id", c.postId).put("from_id", c.fromId)
            .put("text", c.text).put("attachments", attachments)
    }

    init {
        ApiServer.register("wall.post") { call ->
            val text = call.optString("message") ?: ""
            val attachments = attachments(call.optString("attachments"))
            if (text.isBlank() && attachments.isEmpty()) throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: message is empty")
            val ownerId = call.optString("owner_id")?.toIntOrNull() ?: call.userId
            synchronized(lock) {
                val p = Post(posts.count { it.ownerId == ownerId } + 1, ownerId, if (ownerId < 0 && call.optString("from_group") == "1") ownerId else call.userId,
                    (System.currentTimeMillis() / 1000).toInt() + posts.size, text, attachments)
                posts.add(p)
                JSONObject().put("post_id", p.id)
            }
        }
        ApiServer.register("wall.get") { call ->
            val ownerId = call.optString("owner_id")?.toIntOrNull() ?: call.userId
            val offset = call.optString("offset")?.toIntOrNull() ?: 0
            val count = call.optString("count")?.toIntOrNull() ?: 20
            val wall = posts().filter { it.ownerId == ownerId }
            val items = JSONArray()
            wall.drop(offset).take(count).forEach { items.put(json(it)) }
            JSONObject().put("count", wall.size).put("items", items)
        }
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
    }
}
