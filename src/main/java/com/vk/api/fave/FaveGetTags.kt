/*
 * Asks fave.getTags with no parameters and builds one FaveTag per element of response.items, in
 * the server's order.
 */
package com.vk.api.fave

import com.vk.api.base.ApiRequest
import com.vk.fave.entities.FaveTag
import org.json.JSONObject

/** fave.getTags: the user's fave tags. */
class FaveGetTags : ApiRequest<List<FaveTag>>("fave.getTags") {
    override fun parseResponse(json: JSONObject): List<FaveTag> {
        val items = json.getJSONObject("response").getJSONArray("items")
        return List(items.length()) { FaveTag(items.getJSONObject(it)) }
    }
}
