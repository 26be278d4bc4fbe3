/*
 * Sends fave.addVideo for one video and reports success as a Boolean.
 */
package com.vk.api.fave

import com.vk.api.base.ApiRequest

import org.json.JSONObject

class FaveAddVideo(id: Int, ownerId: Int, videoAccessKey: String?) : ApiRequest<Boolean>("fave.addVideo") {
    init {
        param("id", id)
        param("owner_id", ownerId)

        // Both null and an empty key leave access_key out.
        if (!videoAccessKey.isNullOrEmpty()) {
            param("access_key", videoAccessKey)
        }
    }

    override fun parseResponse(json: JSONObject) = parseSuccess(json)

    /**
     * Only a response of 1 counts as success.
     */
    fun parseSuccess(json: JSONObject) = json.getInt("response") == 1
}
