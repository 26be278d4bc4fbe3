/*
 * Sets the tags on a faved user or community page via fave.setPageTags, sending the id without its
 * sign and returning true when the response is 1.
 */
package com.vk.api.fave

import com.vk.api.base.ApiRequest
import com.vk.fave.entities.FaveTag

import org.json.JSONObject

import kotlin.math.abs

class FaveSetPageTags(id: Int, tags: Collection<FaveTag>, ref: String?) : ApiRequest<Boolean>("fave.setPageTags") {
    init {
        // Negative ids denote communities
        param(if (id < 0) "group_id" else "user_id", abs(id))
        // Tag ids are sent as one comma-separated string, so tags with ids 3 and 7 become "3,7".
        param("tag_ids", tags.joinToString(separator = ",", transform = { it.id.toString() }))
        if (ref != null)
            param("ref", ref)
    }

    override fun parseResponse(json: JSONObject) = parseSuccess(json)

    fun parseSuccess(json: JSONObject) = json.getInt("response") == 1
}
