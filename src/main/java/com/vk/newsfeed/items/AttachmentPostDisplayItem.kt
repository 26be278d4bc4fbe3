package com.vk.newsfeed.items

import com.dalsaza.lite.ui.items.PostDisplayItem
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry

/** A feed row that shows one attachment of an entry, with the attachment's images. */
class AttachmentPostDisplayItem @JvmOverloads constructor(
    entry: NewsEntry,
    @JvmField val attachment: Attachment,
    type: Int,
    images: List<String> = emptyList()
) : PostDisplayItem(entry, null, type, images)
