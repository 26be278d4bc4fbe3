/*
 * Holds one fave's kind and raw JSON, and derives a title from that JSON.
 */
package com.vk.fave.entities

import org.json.JSONObject

/** One fave as fave.get gives it: its kind and what it keeps (the post, video or link, as the API gives it). */
class FaveItem(val type: FaveType, private val content: JSONObject) {

    /**
     * Typed as Any, but always the JSONObject passed to the constructor.
     */
    fun getContent(): Any = content

    /** The fave's title: the link's or video's own, else a link's address, else the kind and id ("video5_7"). */
    val title: String
        get() = content.optString("title").ifEmpty { content.optString("url") }.ifEmpty { type.id + content.optInt("owner_id") + "_" + content.optInt("id") }
}
