/*
 * Holds one post comment's data. The edit, copy and hidden-text flags are fixed at construction
 * and read through functions, while the other fields stay writable.
 */
package com.dalsaza.lite

import com.vk.dto.common.Attachment

/** A comment under a post: its author (negative: a community), text, attachments, reply count and what the user may do with it. */
class NewsComment(
    @JvmField var id: Int,
    @JvmField var uid: Int,
    @JvmField var text: String?,
    @JvmField var replyCount: Int = 0,
    @JvmField var deleted: Boolean = false,
    @JvmField var canDelete: Boolean = false,
    private val editable: Boolean = false,
    private val notCopyable: Boolean = false,
    private val textHidden: Boolean = false
) : Comment {
    /**
     * Not a constructor parameter, so it starts empty and is filled once the comment exists.
     */
    @JvmField var attachments: List<Attachment> = emptyList()

    fun canEdit() = editable

    fun isNotCopyable() = notCopyable

    fun isTextHidden() = textHidden
}
