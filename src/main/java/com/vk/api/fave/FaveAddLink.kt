/*
 * Builds a fave.addLink call and reports success only when the answer's response equals 1.
 */
package com.vk.api.fave

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** fave.addLink: the link (a snippet's or an article's address) goes into the user's bookmarks. */
class FaveAddLink(link: String, ref: String?, trackCode: String?) : ApiRequest<Boolean>("fave.addLink") {
    init {
        param("link", link)
        // A null ref or track code is sent as an empty value, not left out.
        param("ref", ref)
        param("track_code", trackCode)
    }

    override fun parseResponse(json: JSONObject) = json.getInt("response") == 1
}
