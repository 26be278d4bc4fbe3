/*
 * Removes a link from faves via fave.removeLink and yields true only when the response integer is
 * 1.
 */
package com.vk.api.fave

import com.vk.api.base.ApiRequest

import org.json.JSONObject

class FaveNewRemoveLink(link: String, linkId: String?) : ApiRequest<Boolean>("fave.removeLink") {
    init {
        param("link", link)
        // An empty linkId is still sent; only null omits it.
        if (linkId != null) {
            param("link_id", linkId)
        }
    }

    override fun parseResponse(json: JSONObject) = parseSuccess(json)

    fun parseSuccess(json: JSONObject) = json.getInt("response") == 1
}
