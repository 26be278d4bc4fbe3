package com.vk.newsfeed.items

import com.dalsaza.lite.ui.items.PostDisplayItem
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry

/** A feed row that shows several image attachments of an entry together (a photo grid), with their images. */
class AttachmentsPostDisplayItem @JvmOverloads constructor(
    entry: NewsEntry,
    @JvmField val attachments: List<Attachment>,
    type: Int,
    images: List<String> = emptyList()
) : PostDisplayItem(entry, null, type, images)
