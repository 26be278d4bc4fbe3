/*
 * Gives attachment rows their attachment, taken from the display item when it is an
 * AttachmentPostDisplayItem and null otherwise. It also builds a fresh PostInteract from the bound
 * item and ref on every read. Binding runs onBind, then bind(Any?), then bindEntry, then
 * bind(NewsEntry), which is empty here. A subclass that overrides bindEntry without calling super
 * stops the chain at that point.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.dalsaza.lite.data.PostInteract
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.items.AttachmentPostDisplayItem

/**
 * A feed row that shows one attachment of an entry: the attachment of the row bound. A row binds through
 * bind(Any?), which hands the entry to bindEntry, which hands it to bind(NewsEntry); each row writes the one it needs.
 */
abstract class BaseAttachmentHolder(layoutId: Int, parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(layoutId, parent) {

    val attachment: Attachment?
        @JvmName("attachment") get() = (displayItem as? AttachmentPostDisplayItem)?.attachment

    fun getAttachment() = attachment

    /** Tracks what the user does with the attachment, for the post it is in. */
    val postInteract: PostInteract?
        get() = PostInteract.create(item, ref)

    override fun onBind(item: NewsEntry) = bind(item as Any?)

    open fun bind(item: Any?) = bindEntry(item as NewsEntry)

    open fun bindEntry(entry: NewsEntry) = bind(entry)

    override fun bind(item: NewsEntry) {}
}
