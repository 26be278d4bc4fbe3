/*
 * Models an album attachment; its string form is album, owner id, underscore and album id, e.g.
 * album-5_7.
 */
package com.dalsaza.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.photo.Photo

/** A photo album attached to a post: its cover photo, title and number of photos. */
class AlbumAttachment(@JvmField val ownerId: Int, @JvmField val id: Int, @JvmField val title: String?, @JvmField val count: Int,
                      @JvmField val photo: Photo) : Attachment() {

    /** Width over height of the cover's largest size; 1 without sizes. */
    fun getAspectRatio(): Float {
        // A cover sized 800x600 gives 1.33; a zero height also falls back to 1.
        val size = photo.sizes.images.maxByOrNull { it.width } ?: return 1f
        return if (size.height > 0) size.width.toFloat() / size.height else 1f
    }

    override fun toString() = "album${ownerId}_$id"
}
