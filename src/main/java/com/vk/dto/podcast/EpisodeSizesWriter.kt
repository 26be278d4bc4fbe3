/*
 * Callable that puts the parent's episode image JSON, or null when there is no image, under
 * "sizes" on the given JsonObj.
 */
package com.vk.dto.podcast

import com.dalsaza.lite.data.JsonObj

internal class EpisodeSizesWriter(parent: EpisodeToJsonLambda) : (JsonObj) -> Unit {
    private val parent: EpisodeToJsonLambda = parent

    override fun invoke(obj: JsonObj) {
        writeSizes(obj)
    }

    fun writeSizes(obj: JsonObj) {
        obj.put(
            "sizes",
            parent.episode.image?.toJson()
        )
    }

}
