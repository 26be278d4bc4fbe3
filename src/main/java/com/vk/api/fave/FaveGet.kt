/*
 * Builds a fave.get page request with optional type and tag filters, then turns each item into a
 * FaveItem chosen by the item's declared type.
 */
package com.vk.api.fave

import com.vk.api.base.ApiRequest
import com.vk.fave.entities.FaveGetResult
import com.vk.fave.entities.FaveItem
import com.vk.fave.entities.FaveTag
import com.vk.fave.entities.FaveType
import org.json.JSONObject

/** The user's faves of [type] (all kinds: null) with [tag] (any: null), [count] from [offset]. */
class FaveGet(type: FaveType?, tag: FaveTag?, offset: Int, count: Int) : ApiRequest<FaveGetResult>("fave.get") {
    init {
        // A null filter is left out entirely rather than sent as an empty value.
        if (type != null) param("item_type", type.id)
        if (tag != null) param("tag_id", tag.id)
        param("offset", offset)
        param("count", count)
    }

    override fun parseResponse(json: JSONObject): FaveGetResult {
        val response = json.getJSONObject("response")
        val items = response.getJSONArray("items")
        val faves = (0 until items.length()).mapNotNull { i ->
            val item = items.getJSONObject(i)
            // The type string also names the nested object, as in {"type":"post","post":{...}}. An
            // unknown type drops the item, so three items with one unknown give two faves while
            // count keeps the server's total.
            val type = FaveType.byId(item.getString("type"))
            if (type == null) null else FaveItem(type, item.getJSONObject(type.id))
        }
        return FaveGetResult(faves, response.getInt("count"))
    }
}
