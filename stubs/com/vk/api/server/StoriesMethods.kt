package com.vk.api.server

import org.json.JSONObject

/**
 * Stands in for the API server's stories.getPhotoUploadServer and stories.getVideoUploadServer: an upload URL that
 * publishes the story posted to it, with the options given here.
 */
internal object StoriesMethods {
    init {
        for ((method, type) in listOf("stories.getPhotoUploadServer" to "photo", "stories.getVideoUploadServer" to "video")) {
            ApiServer.register(method) { call ->
                val options = listOf("add_to_news", "mask_id", "section_id", "camera_type", "entry_point", "ref")
                    .mapNotNull { key -> call.optString(key)?.let { key to it } }.toMap()
                if (call.optString("add_to_news") == null) throw ApiServer.Error(100, "add_to_news is undefined")
                JSONObject().put("upload_url", ImUploadServer.url("story", call.userId, options + ("type" to type)))
            }
        }
    }
}
