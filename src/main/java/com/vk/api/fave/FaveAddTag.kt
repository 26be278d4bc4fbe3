/*
 * Sends the tag name to fave.addTag and parses the created tag from the response object; if that
 * object is missing, a JSONException is thrown.
 */
package com.vk.api.fave

import com.vk.api.base.ApiRequest
import com.vk.fave.entities.FaveTag
import org.json.JSONObject

/** fave.addTag: a new fave tag of the user, with its id. */
class FaveAddTag(name: String) : ApiRequest<FaveTag>("fave.addTag") {
    init {
        param("name", name)
    }

    override fun parseResponse(json: JSONObject) = FaveTag(json.getJSONObject("response"))
}
