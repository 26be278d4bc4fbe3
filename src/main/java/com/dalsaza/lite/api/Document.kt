/*
 * A docs.get document record, with a JSON constructor and a PARSER that JsonParser consumers use
 * to build it.
 */
package com.dalsaza.lite.api

import com.dalsaza.lite.data.JsonParser
import org.json.JSONObject

/** A document of docs.get: its owner, title, size in bytes, extension, type number and URL. */
data class Document(
    val id: Int,
    val ownerId: Int,
    val title: String,
    val size: Long,
    val ext: String,
    val type: Int,
    val url: String
) {
    /**
     * id and owner_id are required, and getInt throws without them; the other fields fall back to
     * empty strings or 0.
     */
    constructor(json: JSONObject) : this(
        json.getInt("id"),
        json.getInt("owner_id"),
        json.optString("title"),
        json.optLong("size"),
        json.optString("ext"),
        json.optInt("type"),
        json.optString("url")
    )

    companion object {
        @JvmField
        val PARSER = object : JsonParser<Document>() {
            override fun parse(json: JSONObject) = Document(json)
        }
    }
}
