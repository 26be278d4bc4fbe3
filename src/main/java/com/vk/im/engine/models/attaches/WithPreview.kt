/*
 * Implementers supply two lists and preview chooses between them. preview never returns null,
 * because emptyImageList is non-null.
 */
package com.vk.im.engine.models.attaches

import com.vk.im.engine.models.ImageList

/** An attach shown by a picture of its own (a sticker): the bubble draws no frame around it. */
interface WithPreview {
    /** A new empty list: what shows when there is no picture. */
    val emptyImageList: ImageList

    val stickerImages: ImageList

    /** The picture that shows the attach: its images, else the empty list. */
    val preview: ImageList
        get() = stickerImages.takeIf { it.isNotEmpty() } ?: emptyImageList
}
