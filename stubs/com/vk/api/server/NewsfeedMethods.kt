package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's newsfeed.get: the posts of the walls (WallMethods' store), newest first, a page of
 * "count" from "start_from" (the number of posts before it; "next_from" of the answer), with the users and
 * communities whose walls they are on (a user named "id<N>", a community "club<N>"). The first page starts with
 * the caller's tags waiting for confirmation (PhotosMethods), one "tags_suggestions" item each.
 * newsfeed.getRecommendedLiveVideos: the same for the posts of the live videos going on (VideoMethods), and no tags.
 */
internal object NewsfeedMethods {

    init {
        // The feed takes every wall's posts, whereas the VK API's newsfeed.get gives only those of
        // the caller's friends and followed communities.
        ApiServer.register("newsfeed.get") { call -> page(call, WallMethods.posts(), PhotosMethods.waiting(call.userId)) }
        ApiServer.register("newsfeed.getRecommendedLiveVideos") { call ->
            page(call, WallMethods.posts().filter { p ->
                p.attachments.split(',').any { a -> a.startsWith("video") && a.removePrefix("video").split('_').let { VideoMethods.isLive(it[0].toInt(), it[1].toInt()) } }
            }, emptyList())
        }
    }

    /** A page of [all] from "start_from", "count" long; the first page starts with [tags]. */
    private fun page(call: ApiServer.Call, all: List<WallMethods.Post>, tags: List<PhotosMethods.Tag>): JSONObject {
        // "start_from" is read as a plain count of posts to skip, whereas the VK API's next_from
        // is an opaque token to pass back unchanged.
        val start = call.optString("start_from")?.toIntOrNull() ?: 0
        val count = call.optString("count")?.toIntOrNull() ?: 50
        val page = all.drop(start).take(count)
        val items = JSONArray()
        val owners = LinkedHashSet<Int>()
        if (start == 0) tags.forEach { t ->
            items.put(JSONObject().put("type", "tags_suggestions").put("owner_id", t.ownerId).put("photo_id", t.photoId)
                .put("tag_id", t.id).put("placer_id", t.placerId))
            owners.add(t.placerId)
        }
        page.forEach { p ->
            items.put(WallMethods.feedJson(p).put("source_id", p.ownerId).put("post_id", p.id).put("type", "post"))
            owners.add(p.ownerId)
        }
        val profiles = JSONArray()
        val groups = JSONArray()
        owners.forEach { id ->
            if (id > 0) profiles.put(People.profile(id)) else groups.put(People.community(-id))
        }
        val result = JSONObject().put("items", items).put("profiles", profiles).put("groups", groups)
        if (start + page.size < all.size) result.put("next_from", (start + page.size).toString())
        return result
    }
}
