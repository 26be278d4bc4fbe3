package com.vk.newsfeed.presenters

import com.dalsaza.lite.ui.items.PostDisplayItem
import com.dalsaza.lite.attachments.GeoAttachment
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoButton
import com.vk.dto.newsfeed.entries.TagsSuggestions
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.EntriesListContract
import com.vk.newsfeed.items.AttachmentPostDisplayItem

/**
 * Presents a list of feed entries: the entries shown, in list order, and the rows that show them (a post gives its
 * header, its text, and the same for the post it reposts), loaded page by page through [paginationHelper].
 */
open class EntriesListPresenter : EntriesListContract.EntriesListPresenterContract {
    val entries = ArrayList<NewsEntry>()

    override val displayItems = ListDataSet<PostDisplayItem>()

    var paginationHelper: PaginationHelper? = null

    /** Adds [entry] at the end of the list. */
    open fun addEntry(entry: NewsEntry) {
        entries.add(entry)
        val rows = toDisplayItems(entry)
        rows.forEachIndexed { i, row -> row.index = displayItems.size() + i }
        displayItems.appendItems(rows)
    }

    override fun addEntries(entries: List<NewsEntry>, nextFrom: String?) {
        entries.forEach { addEntry(it) }
        paginationHelper?.setNextFrom(nextFrom)
    }

    /** Removes [entry] and its rows. */
    fun removeEntry(entry: NewsEntry) {
        if (!entries.remove(entry)) return
        val rows = displayItems.list
        for (i in rows.indices.reversed()) {
            if (rows[i].primary === entry) {
                rows.removeAt(i)
                displayItems.notifyItemRangeRemoved(i, 1)
            }
        }
    }

    override fun clear() {
        entries.clear()
        displayItems.clearItems()
    }

    /** An attachment was added to one of the entries shown: the rows of that entry are built again. */
    open fun onAttachmentAdded(attachment: Attachment) {
        rebuild(entries.filter { it is Post && attachment in it.getAttachments() })
    }

    /** An attachment was removed: the rows that showed it go. */
    open fun onAttachmentRemoved(attachment: Attachment) {
        val rows = displayItems.list
        for (i in rows.indices.reversed()) {
            if ((rows[i] as? AttachmentPostDisplayItem)?.attachment == attachment) {
                rows.removeAt(i)
                displayItems.notifyItemRangeRemoved(i, 1)
            }
        }
    }

    private fun rebuild(changed: List<NewsEntry>) {
        if (changed.isEmpty()) return
        displayItems.setItems(entries.flatMapTo(ArrayList()) { toDisplayItems(it) })
    }

    /**
     * The rows of [entry]: for a post its header (0, or 20 for a community's) and its text (2), then a row per attachment (33 for a place, -1 for kinds not shown), then those of the
     * repost, then the bar to comment it (65); a tag to confirm (16) or a promo button (32) is one row.
     */
    protected open fun toDisplayItems(entry: NewsEntry): List<PostDisplayItem> {
        val rows = ArrayList<PostDisplayItem>()
        if (entry is TagsSuggestions) return listOf(PostDisplayItem(entry, null, 16))
        if (entry is PromoButton) return listOf(PostDisplayItem(entry, null, 32))
        var post = entry as? Post ?: return rows
        var secondary: Post? = null
        while (true) {
            val owner = post.b()?.c() ?: 0
            rows.add(PostDisplayItem(entry, secondary, if (owner < 0) 20 else 0, listOfNotNull(post.b()?.photo)))
            if (!post.text.isNullOrEmpty()) rows.add(PostDisplayItem(entry, secondary, 2))
            post.getAttachments().forEach { rows.add(AttachmentPostDisplayItem(post, it, if (it is GeoAttachment) 33 else -1)) }
            post = post.I() ?: break
            secondary = post
        }
        rows.add(PostDisplayItem(entry, null, 65))
        return rows
    }
}
