/*
 * The fave kinds with their API ids and tab titles, looked up by id.
 */
package com.vk.fave.entities

import com.dalsaza.lite.R

/** A kind of fave, by the API's item_type, with the title of its tab. */
enum class FaveType(val id: String, val titleRes: Int) {
    POST("post", R.string.fave_posts),
    VIDEO("video", R.string.fave_videos),
    LINK("link", R.string.fave_links);

    companion object {
        /**
         * Returns null for an id that no kind has.
         */
        fun byId(id: String): FaveType? = values().firstOrNull { it.id == id }
    }
}
