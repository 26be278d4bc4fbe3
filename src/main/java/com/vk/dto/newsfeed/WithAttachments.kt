/*
 * Lets feed code read any entry's attachments, which may be null.
 */
package com.vk.dto.newsfeed

import com.vk.dto.common.Attachment

/** A feed entry that carries attachments (a post, ...), in their order. */
interface WithAttachments {
    fun getAttachments(): List<Attachment>?
}
