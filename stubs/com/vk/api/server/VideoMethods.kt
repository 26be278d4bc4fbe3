package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's video methods over one in-memory store of videos: video.save (a video of another
 * site by its link, e.g. YouTube), video.startStreaming (a live video of the caller, going on), video.add (another's
 * video into the caller's list), video.get (the caller's list, newest first, or videos by id; a live video got by
 * its id counts the caller among its spectators), video.getLiveSpectators (who watches a live video now) and
 * video.getLiveRecommendations (the other lives going on). Owners come as profiles, with friend_status 3 for the
 * caller's friends (FriendsMethods).
 */
internal object VideoMethods {

    private class Video(val ownerId: Int, val id: Int, val title: String, val link: String?, val live: Boolean) {
        val spectators = LinkedHashSet<Int>()
        var views = 0
        val date = (System.currentTimeMillis() / 1000).toInt()
    }

    private val videos = ArrayList<Video>()
    /** Each user's list: (owner id, video id), newest last. */
    private val lists = HashMap<Int, MutableList<Pair<Int, Int>>>()

    private fun find(ownerId: Int, id: Int) = videos.firstOrNull { it.ownerId == ownerId && it.id == id }
        ?: throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: no video ${ownerId}_$id")

    private fun create(call: ApiServer.Call, link: String?, live: Boolean): JSONObject {
        val video = Video(call.userId, videos.count { it.ownerId == call.userId } + 1, call.optString("name") ?: "", link, live)
        videos.add(video)
        lists.getOrPut(call.userId) { ArrayList() }.add(video.ownerId to video.id)
        return JSONObject().put("owner_id", video.ownerId).put("video_id", video.id)
    }

    private fun profile(id: Int, caller: Int) = People.profile(id)
        .put("friend_status", if (FriendsMethods.areFriends(id, caller)) 3 else 0)

    private fun json(v: Video): JSONObject {
        val item = JSONObject().put("id", v.id).put("owner_id", v.ownerId).put("title", v.title).put("views", v.views)
            .put("date", v.date)
        if (v.link != null) item.put("player", v.link).put("platform", if ("youtube.com/" in v.link) "YouTube" else "")
        if (v.live) item.put("live", 1).put("live_status", "started").put("spectators", v.spectators.size)
        return item
    }

    /** Video [id] of [ownerId] as the API gives it (a post's attachment), or null. */
    internal fun videoJson(ownerId: Int, id: Int): JSONObject? = synchronized(this) { videos.firstOrNull { it.ownerId == ownerId && it.id == id }?.let { json(it) } }

    /** Whether video [id] of [ownerId] is a live one. */
    internal fun isLive(ownerId: Int, id: Int) = synchronized(this) { videos.any { it.ownerId == ownerId && it.id == id && it.live } }

    private fun answer(list: List<Video>, caller: Int): JSONObject {
        val items = JSONArray()
        for (v in list) items.put(json(v))
        val profiles = JSONArray()
        list.map { it.ownerId }.distinct().filter { it > 0 }.forEach { profiles.put(profile(it, caller)) }
        return JSONObject().put("count", items.length()).put("items", items).put("profiles", profiles)
    }

    init {
        fun method(name: String, handler: (ApiServer.Call) -> Any) =
            ApiServer.register(name) { call -> synchronized(this) { handler(call) } }

        // The link is stored at once and the answer has only owner_id and video_id, whereas the VK
        // API's video.save also returns an upload_url that must be requested to finish the save.
        method("video.save") { call -> create(call, call.string("link"), false) }
        method("video.startStreaming") { call -> create(call, null, true) }
        method("video.add") { call ->
            val video = find(call.int("owner_id"), call.int("video_id"))
            val list = lists.getOrPut(call.userId) { ArrayList() }
            // Added again, it moves to the top of the list.
            list.remove(video.ownerId to video.id)
            list.add(video.ownerId to video.id)
            1
        }
        // "offset" and "count" are ignored, so every video comes in one answer, whereas the VK
        // API's video.get pages with them.
        method("video.get") { call ->
            val ids = call.optString("videos")
            val list = if (ids != null) {
                ids.split(',').map { it.split('_') }.map { find(it[0].toInt(), it[1].toInt()) }.onEach { v ->
                    v.views++
                    if (v.live) v.spectators.add(call.userId)
                }
            } else {
                (lists[call.int("owner_id")] ?: emptyList<Pair<Int, Int>>()).reversed().map { find(it.first, it.second) }
            }
            answer(list, call.userId)
        }
        method("video.getLiveSpectators") { call ->
            val video = find(call.int("owner_id"), call.int("video_id"))
            val items = JSONArray()
            video.spectators.forEach { items.put(profile(it, call.userId)) }
            JSONObject().put("count", items.length()).put("items", items)
        }
        method("video.getLiveRecommendations") { call ->
            // The lives going on, newest first, but those of the owner the caller watches.
            answer(videos.filter { it.live && it.ownerId != call.optInt("owner_id") }.reversed(), call.userId)
        }
    }
}
