/*
 * Plain mutable holder; every field starts at 0 or null until a caller sets it.
 */
package com.vk.dto.photo

/** A photo album as its photo list opens it: owner, id, title, cover and the number of photos. */
class PhotoAlbum {
    @JvmField var id = 0
    @JvmField var ownerId = 0
    @JvmField var title: String? = null
    @JvmField var thumbUrl: String? = null
    @JvmField var count = 0
}
