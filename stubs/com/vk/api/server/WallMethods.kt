package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's methods of walls: posts (wall.post, wall.get; the news feed of NewsfeedMethods
 * reads the same posts) and comments (wall.createComment, wall.getComments, wall.deleteComment), over one in-memory
 * store shared by all users: a post sent is then on its wall, a comment in its post's list (a reply,
 * reply_to_comment, in its comment's thread: getComments with comment_id; its author or the wall's owner delete
 * it). Attachments are kept in the API's form ("photo1_2,doc3_4"). For the feed a post comes whole ([feedJson]):
 * its attachments as objects (a saved photo, a link, a video), its counts, and its last comment. Loaded by
 * ApiServer on the first wall.* call.
 */
internal object WallMethods {

    private class Comment(val id: Int, val ownerId: Int, val postId: Int, val fromId: Int, var text: String, var attachments: String,
                          val parent: Int = 0)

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

    /** [p] for the feed: attachments as the API gives them (those it knows), counts and the last comment. */
    internal fun feedJson(p: Post): JSONObject {
        val all = synchronized(lock) { comments.filter { it.ownerId == p.ownerId && it.postId == p.id } }
        // Likes and reposts always count 0 here, whereas the VK API gives their real counts.
        val json = json(p).put("attachments", expand(p.attachments)).put("likes", JSONObject().put("count", 0))
            .put("reposts", JSONObject().put("count", 0)).put("comments", JSONObject().put("count", all.size))
        all.lastOrNull { it.parent == 0 }?.let {
            json.put("activity", JSONObject().put("comments", JSONArray().put(json(it).put("attachments", expand(it.attachments)))))
        }
        return json
    }

    /** Attachments in the API's form as objects: a saved photo, a link (its host as title), a video; others are left out. */
    private fun expand(attachments: String): JSONArray {
        val list = JSONArray()
        attachments.split(',').filter { it.isNotEmpty() }.forEach { a ->
            val ids = a.dropWhile { it.isLetter() }.split('_').mapNotNull { it.toIntOrNull() }
            val o = when {
                "://" in a -> JSONObject().put("type", "link").put("link", JSONObject().put("url", a)
                    .put("title", java.net.URI(a).host ?: a).put("caption", java.net.URI(a).host ?: "").put("description", a))
                a.startsWith("photo") && ids.size >= 2 -> ImUploadServer.photoJson(ids[0], ids[1])?.let { JSONObject().put("type", "photo").put("photo", it) }
                a.startsWith("video") && ids.size >= 2 -> VideoMethods.videoJson(ids[0], ids[1])?.let { JSONObject().put("type", "video").put("video", it) }
                else -> null
            }
            o?.let { list.put(it) }
        }
        return list
    }

    private fun attachments(value: String?) = value?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.joinToString(",") ?: ""

    private fun json(c: Comment): JSONObject {
        val attachments = JSONArray()
        if (c.attachments.isNotEmpty()) c.attachments.split(',').forEach { attachments.put(it) }
        val thread = comments.count { it.ownerId == c.ownerId && it.postId == c.postId && it.parent == c.id }
        return JSONObject().put("id", c.id).put("owner_id", c.ownerId).put("post_id", c.postId).put("from_id", c.fromId)
            .put("text", c.text).put("attachments", attachments).put("thread", JSONObject().put("count", thread))
    }

    /** Comment [id] on the wall of [ownerId] as a message gives it, or null. */
    internal fun commentJson(ownerId: Int, id: Int): JSONObject? = synchronized(lock) { comments.firstOrNull { it.ownerId == ownerId && it.id == id }?.let { json(it) } }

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
            val from = call.optInt("from_group")?.let { -it } ?: call.userId
            synchronized(lock) {
                val c = Comment(comments.size + 1, call.int("owner_id"), call.int("post_id"), from, text, attachments, call.optInt("reply_to_comment") ?: 0)
                comments.add(c)
                JSONObject().put("comment_id", c.id)
            }
        }
        ApiServer.register("wall.getComments") { call ->
            val ownerId = call.int("owner_id")
            val postId = call.int("post_id")
            val thread = call.optInt("comment_id") ?: 0
            synchronized(lock) {
                val all = comments.filter { it.ownerId == ownerId && it.postId == postId && it.parent == thread }
                // Without "count", up to 100 comments come, whereas the VK API's wall.getComments
                // gives 10 by default.
                val page = all.drop(call.optInt("offset") ?: 0).take(call.optInt("count") ?: 100)
                val items = JSONArray()
                page.forEach { items.put(json(it)) }
                val profiles = JSONArray()
                val groups = JSONArray()
                // Profiles and groups always come, whereas the VK API adds them only with
                // extended=1.
                page.map { it.fromId }.distinct().forEach { id ->
                    if (id > 0) profiles.put(People.profile(id)) else groups.put(People.community(-id))
                }
                JSONObject().put("count", all.size).put("items", items).put("profiles", profiles).put("groups", groups)
            }
        }
        ApiServer.register("wall.deleteComment") { call ->
            val ownerId = call.int("owner_id")
            val commentId = call.int("comment_id")
            synchronized(lock) {
                val c = comments.firstOrNull { it.ownerId == ownerId && it.id == commentId }
                    ?: throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: comment not found")
                if (c.fromId != call.userId && ownerId != call.userId) throw ApiServer.Error(15, "Access denied: you can delete only your own comments")
                comments.remove(c)
                1
            }
        }
    }
}
