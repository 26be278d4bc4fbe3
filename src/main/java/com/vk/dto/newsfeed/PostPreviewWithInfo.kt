/*
 * Holds a post preview; PostPreviewWithInfo1 reads it and fills missing parts with defaults.
 */
package com.vk.dto.newsfeed

import org.json.JSONObject

/**
 * The preview of a post that an app offers to publish (owner, text, attachments such as "photo5_7"), with
 * the info of the app that offers it.
 */
class PostPreviewWithInfo(val ownerId: Int, val text: String, val attachments: List<String>, val appId: Int)

object PostPreviewWithInfo1 {
    /** Reads {"preview": {"owner_id", "text", "attachments"}, "info": {"app_id"}}. */
    @JvmStatic
    fun parsePostPreview(json: JSONObject?): PostPreviewWithInfo {
        // A null json or a missing preview falls back to an empty object, giving owner 0, text ""
        // and no attachments; a missing info gives app id 0.
        val preview = json?.optJSONObject("preview") ?: JSONObject()
        val attachments = preview.optJSONArray("attachments")
        return PostPreviewWithInfo(
            preview.optInt("owner_id"),
            preview.optString("text"),
            (0 until (attachments?.length() ?: 0)).map { attachments!!.getString(it) },
            json?.optJSONObject("info")?.optInt("app_id") ?: 0
        )
    }
}
