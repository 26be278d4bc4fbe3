package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.items.AttachmentPostDisplayItem

/** A feed row that shows one attachment of an entry: the attachment of the row bound. */
abstract class BaseAttachmentHolder(layoutId: Int, parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(layoutId, parent) {

    val attachment: Attachment?
        get() = (displayItem as? AttachmentPostDisplayItem)?.attachment
}
