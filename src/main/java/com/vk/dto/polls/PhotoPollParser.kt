/*
 * Builds a PhotoPoll from JSON: an int id, a color parsed from a hex string with "#" prepended,
 * and image sizes from the images array.
 */
package com.vk.dto.polls

import android.graphics.Color
import com.vk.dto.common.ImageSize
import org.json.JSONObject

class PhotoPollParser internal constructor() {
    fun parse(json: JSONObject): PhotoPoll {
        val id = json.getInt("id")
        val color = Color.parseColor("#${json.getString("color")}")
        val imagesJson = json.getJSONArray("images")
        val images: ArrayList<ImageSize>? = if (imagesJson != null) {
            ArrayList<ImageSize>(imagesJson.length()).apply {
                for (i in 0 until imagesJson.length())
                    // Array entries that are not objects are skipped, so the list may be shorter
                    // than the array.
                    imagesJson.optJSONObject(i)?.let {
                        add(ImageSize(it))
                    }
            }
        } else {
            null
        }
        return PhotoPoll(id, color, images.orEmpty())
    }
}
