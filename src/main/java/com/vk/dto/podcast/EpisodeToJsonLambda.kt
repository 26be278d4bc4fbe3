/*
 * Fills a JsonObj with an episode's fields; the cover is a nested object built by
 * EpisodeSizesWriter.
 */
package com.vk.dto.podcast

import com.dalsaza.lite.data.JsonObj
import com.dalsaza.lite.data.JsonObj1

/** Writes an episode in the form EpisodeParser reads; the position goes back to seconds. */
internal class EpisodeToJsonLambda(val episode: Episode) : (JsonObj) -> Unit {
    override fun invoke(obj: JsonObj) {
        obj.put("plays", episode.plays)
        obj.put("is_favorite", episode.isFavorite)
        // Integer division drops the remainder, so 90500 ms becomes 90.
        obj.put("position", episode.position / 1000)
        obj.put("description", episode.description)
        obj.put("cover", JsonObj1.buildJsonObject(EpisodeSizesWriter(this)))
    }
}
