/*
 * Models a document attachment whose string form is doc, owner id, underscore and id, e.g.
 * doc12_34.
 */
package com.dalsaza.lite.attachments

import com.vk.dto.common.Attachment

/** A document attached to a post or comment: its title, file extension, link and preview image. */
class DocumentAttachment(@JvmField val ownerId: Int, @JvmField val id: Int, @JvmField val title: String?, @JvmField val ext: String?,
                         @JvmField val url: String?, @JvmField val previewUrl: String?) : Attachment() {

    /**
     * Both a null and an empty previewUrl count as no preview.
     */
    fun hasPreview() = !previewUrl.isNullOrEmpty()

    override fun toString() = "doc${ownerId}_$id"
}
