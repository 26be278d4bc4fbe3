/*
 * Holds one article; isFave stays writable so the bookmark state can change after parsing.
 */
package com.vk.dto.articles

import com.vk.dto.common.Favable
import org.json.JSONObject

/** An article: its id, author (owner), title, subtitle, address and whether the user keeps it in their bookmarks. */
class Article(@JvmField val id: Int, @JvmField val ownerId: Int, @JvmField val title: String?, @JvmField val subtitle: String?,
              @JvmField val url: String, override var isFave: Boolean = false) : Favable {

    /**
     * Missing keys give 0, "" or false instead of throwing, so title and subtitle read here are
     * never null.
     */
    constructor(json: JSONObject) : this(json.optInt("id"), json.optInt("owner_id"), json.optString("title"),
        json.optString("subtitle"), json.optString("url"), json.optBoolean("is_favorite"))
}
