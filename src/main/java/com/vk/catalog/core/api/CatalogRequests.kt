/*
 * Two API requests share one parser that turns the response object's blocks array into a Section.
 * A block of type slider becomes a BlockLayout and its nested blocks are parsed recursively. Any
 * other type becomes a BlockLinks built from its links array.
 */
package com.vk.catalog.core.api

import com.vk.api.base.ApiRequest
import com.vk.catalog.core.api.dto.Meta
import com.vk.catalog.core.model.Block
import com.vk.catalog.core.model.BlockLayout
import com.vk.catalog.core.model.BlockLinks
import com.vk.catalog.core.model.Section
import com.vk.dto.common.Image
import org.json.JSONArray
import org.json.JSONObject

/** The catalog section [sectionId] (e.g. "owner1": the catalog of that owner). */
class CatalogGetSection(sectionId: String) : ApiRequest<Section<Block>>("catalog.getSection") {
    init {
        param("section_id", sectionId)
    }

    override fun parseResponse(json: JSONObject) = parseSection(json.getJSONObject("response"))
}

/** The catalog's rows that match [query], from [offset]. */
class CatalogSearch(query: String, offset: Int) : ApiRequest<Section<Block>>("catalog.search") {
    init {
        param("q", query)
        // The offset is where this page of results starts.
        param("offset", offset)
    }

    override fun parseResponse(json: JSONObject) = parseSection(json.getJSONObject("response"))
}

private fun parseSection(json: JSONObject) = Section(parseBlocks(json.getJSONArray("blocks")))

/**
 * Keeps the server's order; an empty array gives an empty list.
 */
private fun parseBlocks(array: JSONArray): MutableList<Block> = (0 until array.length()).map { parseBlock(array.getJSONObject(it)) }.toMutableList()

/**
 * Any type other than slider is read as links, so a block without a links array throws
 * JSONException and fails the whole response. A slider without span_count gets 1.
 */
private fun parseBlock(json: JSONObject): Block = when (json.getString("type")) {
    "slider" -> BlockLayout(json.optString("title"), parseBlocks(json.getJSONArray("blocks")), BlockLayout.Layout.SLIDER, json.optInt("span_count", 1))
    else -> {
        val links = json.getJSONArray("links")
        BlockLinks(json.optString("title"), (0 until links.length()).map {
            val link = links.getJSONObject(it)
            val meta = link.optJSONObject("meta")
            // The link's id, title and url are required, and getInt or getString throws if one is
            // absent. A missing subtitle becomes an empty string, a missing photo becomes
            // Image.EMPTY_IMAGE, and a missing meta becomes a null Meta.
            BlockLinks.Link(link.getInt("id"), link.getString("title"), link.optString("subtitle"), link.getString("url"),
                    link.optJSONArray("photo")?.let { photo -> Image(photo) } ?: Image.EMPTY_IMAGE,
                    meta?.let { m -> Meta(Meta.ContentType.fromValue(m.optString("content_type"))) })
        })
    }
}
