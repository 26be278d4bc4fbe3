/*
 * A photo attachment whose string form is photo, owner id, underscore and photo id, e.g. photo1_2.
 */
package com.dalsaza.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.photo.Photo

/** A photo attached to a post or comment. */
class PhotoAttachment(@JvmField val photo: Photo) : Attachment() {
    override fun toString() = "photo${photo.ownerId}_${photo.id}"
}
