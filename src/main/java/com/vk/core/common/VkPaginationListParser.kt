/*
 * Builds a page from an API JSON object and drops every item for which the parser returns null.
 */
package com.vk.core.common

import com.dalsaza.lite.data.JsonParser
import org.json.JSONObject

object VkPaginationListParser {

    /** Reads `{"count": n, "items": [...]}`, each item through the parser; no object gives an empty page. */
    @JvmStatic
    fun <T> fromJson(json: JSONObject?, parser: JsonParser<T>): VkPaginationList<T> {
        val items = json?.optJSONArray("items")
        val list = ArrayList<T>()
        for (index in 0 until (items?.length() ?: 0)) {
            parser.parse(items!!.getJSONObject(index))?.let { list.add(it) }
        }
        // When count is missing, the total falls back to the parsed size, so 3 items with one
        // unparseable give a total of 2; a null object gives 0.
        return VkPaginationList(list, json?.optInt("count", list.size) ?: 0)
    }
}
