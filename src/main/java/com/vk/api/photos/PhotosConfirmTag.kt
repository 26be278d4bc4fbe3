/*
 * Sends photos.confirmTag with the owner, photo and tag ids and reads the answer as a flag.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** photos.confirmTag: the user confirms tag [tagId] of them on photo [photoId] of [ownerId]; true when confirmed. */
class PhotosConfirmTag(ownerId: Int, photoId: Int, tagId: Int) : ApiRequest<Boolean>("photos.confirmTag") {
    init {
        param("owner_id", ownerId)
        param("photo_id", photoId)
        param("tag_id", tagId)
    }

    /**
     * Any answer other than 1 counts as not confirmed, including a missing one, which optInt reads
     * as 0.
     */
    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}
