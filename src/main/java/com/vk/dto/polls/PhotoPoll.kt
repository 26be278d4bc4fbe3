/*
 * Holds a poll's photo background; parse hands all JSON reading to PhotoPollParser and returns its
 * result.
 */
package com.vk.dto.polls

import com.vk.dto.common.ImageSize
import org.json.JSONObject

/** A photo background of a poll, in several sizes. */
class PhotoPoll(id: Int, color: Int, val images: List<ImageSize>) : PollBackground(id, color) {
    companion object {
        @JvmStatic
        fun parse(json: JSONObject): PhotoPoll = PhotoPollParser().parse(json)
    }
}
