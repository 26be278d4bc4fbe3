/*
 * Asks for the catalogue with no extra parameters and maps every element of response.items to a
 * Section, keeping the server's order.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.Section
import org.json.JSONObject

/** The music catalogue's sections (audio.getCatalog). */
class AudioGetCatalog : ApiRequest<List<Section>>("audio.getCatalog") {
    override fun parseResponse(json: JSONObject): List<Section> {
        val items = json.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { Section(items.getJSONObject(it)) }
    }
}
