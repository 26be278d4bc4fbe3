/*
 * Keeps two lists in step: entries holds the feed entries in order, and displayItems holds the
 * rows toDisplayItems builds from them, each pointing back to its entry as primary. Adding appends
 * to both and removing drops an entry with every row built from it; an added attachment rebuilds
 * all rows, while a removed one drops only its attachment rows. Subclasses load pages and call
 * addEntries.
 */
package com.vk.newsfeed.presenters

import com.dalsaza.lite.ui.items.PostDisplayItem
import com.dalsaza.lite.attachments.AlbumAttachment
import com.dalsaza.lite.attachments.GeoAttachment
import com.dalsaza.lite.attachments.PhotoAttachment
import com.dalsaza.lite.attachments.PollAttachment
import com.dalsaza.lite.attachments.SnippetAttachment
import com.dalsaza.lite.attachments.StickerAttachment
import com.dalsaza.lite.attachments.VideoAttachment
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.FriendsRecommendations
import com.vk.dto.newsfeed.entries.LatestNews
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoButton
import com.vk.dto.newsfeed.entries.TagsSuggestions
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.EntriesListContract
import com.vk.dto.photo.Photo
import com.vk.newsfeed.items.AttachmentPostDisplayItem
import com.vk.newsfeed.items.AttachmentsPostDisplayItem

/**
 * Presents a list of feed entries: the entries shown, in list order, and the rows that show them (a post gives its
 * header, its text, and the same for the post it reposts), loaded page by page through [paginationHelper].
 */
open class EntriesListPresenter : EntriesListContract.EntriesListPresenterContract {
    val entries = ArrayList<NewsEntry>()

    override val displayItems = ListDataSet<PostDisplayItem>()

    /**
     * Set from outside; while it is null, addEntries still adds entries but stores no cursor.
     */
    var paginationHelper: PaginationHelper? = null

    /** Adds [entry] at the end of the list. */
    open fun addEntry(entry: NewsEntry) {
        entries.add(entry)
        val rows = toDisplayItems(entry)
        // Indexes continue from the rows already shown, e.g. with 7 rows a 3-row entry gets 7, 8
        // and 9.
        rows.forEachIndexed { i, row -> row.index = displayItems.size() + i }
        displayItems.appendItems(rows)
    }

    override fun addEntries(entries: List<NewsEntry>, nextFrom: String?) {
        entries.forEach { addEntry(it) }
        // A null nextFrom is passed on as is; loadNext in the subclasses treats a missing cursor
        // as no next page.
        paginationHelper?.setNextFrom(nextFrom)
    }

    /** Removes [entry] and its rows. */
    fun removeEntry(entry: NewsEntry) {
        // An entry not in the list changes nothing; entries are matched by equals here, but rows
        // below by identity.
        if (!entries.remove(entry)) return
        val rows = displayItems.list
        // Walks backwards so a removal doesn't shift rows still to be checked; each removal is
        // announced on its own.
        for (i in rows.indices.reversed()) {
            // Repost rows also carry the outer entry as primary, so they go along with the post's
            // own rows.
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
        // Only a post's own attachment list is searched, not its repost's; one match rebuilds the
        // rows of every entry, not just the changed ones.
        rebuild(entries.filter { it is Post && attachment in it.getAttachments() })
    }

    /** An attachment was removed: the rows that showed it go. */
    open fun onAttachmentRemoved(attachment: Attachment) {
        val rows = displayItems.list
        for (i in rows.indices.reversed()) {
            // Matched with equals, so rows showing an equal attachment go in every entry, while
            // the entry itself stays.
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
     * The rows of [entry]. A post: its header (0, or 20 for a community's), its text (2), a row per attachment (a photo
     * 50, several photos together 5, an album 52, a link 41, or 42 with a wide photo, a sticker 66, a video 51, a poll
     * 40, a place 33; -1 for kinds not shown), then the same for the post it reposts, its footer (1), the first
     * comment shown under it (59, 60 with a thumbnail) and the bar to comment it (65). A tag to confirm (16), a promo
     * button (32), friends recommendations (13) are one row; latest news a header (31) and its articles (30).
     */
    protected open fun toDisplayItems(entry: NewsEntry): List<PostDisplayItem> {
        val rows = ArrayList<PostDisplayItem>()
        // These kinds return at once; the LatestNews article row carries each item's last image
        // url, and items without an image are skipped.
        when (entry) {
            is TagsSuggestions -> return listOf(PostDisplayItem(entry, null, 16))
            is PromoButton -> return listOf(PostDisplayItem(entry, null, 32))
            is FriendsRecommendations -> return listOf(PostDisplayItem(entry, null, 13))
            is LatestNews -> return listOf(PostDisplayItem(entry, null, 31), PostDisplayItem(entry, null, 30,
                entry.items.mapNotNull { it.image?.getImages()?.lastOrNull()?.url }))
        }
        var post = entry as? Post ?: return rows
        var secondary: Post? = null
        // One pass per level: the post with secondary null, then each repost with secondary set to
        // it, until one has no repost. E.g. a post without text reposting one with text and a
        // single photo gives header, header, text, photo (50), footer (1), comment bar (65).
        while (true) {
            // A missing owner counts as id 0, which gives a user's header.
            val owner = post.getOwner()?.getId() ?: 0
            rows.add(PostDisplayItem(entry, secondary, if (owner < 0) 20 else 0, listOfNotNull(post.getOwner()?.photo)))
            if (!post.text.isNullOrEmpty()) rows.add(PostDisplayItem(entry, secondary, 2))
            val photos = post.getAttachments().filterIsInstance<PhotoAttachment>()
            // Two or more photos share one grouped row with each photo's widest image, and the
            // loop below then skips them; a single photo gets no grouped row.
            if (photos.size > 1) rows.add(AttachmentsPostDisplayItem(entry, photos, 5, photos.mapNotNull { largest(it.photo) }))
            post.getAttachments().forEach {
                // Non-photos always get a row, in list order, e.g. three photos and a poll give
                // the grouped row 5, then 40.
                if (it !is PhotoAttachment || photos.size == 1) rows.add(AttachmentPostDisplayItem(entry, it, typeOf(it), listOfNotNull(imageOf(it))))
            }
            post = post.getRepost() ?: break
            secondary = post
        }
        val main = entry as Post
        rows.add(PostDisplayItem(entry, null, 1))
        main.activity?.comments?.firstOrNull()?.let { comment ->
            val first = comment.attachments.firstOrNull()
            // Only the first comment's first attachment decides: a photo or video gives 60, and
            // anything else, or none, gives 59.
            rows.add(PostDisplayItem(entry, null, if (first is PhotoAttachment || first is VideoAttachment) 60 else 59))
        }
        rows.add(PostDisplayItem(entry, null, 65))
        return rows
    }

    /**
     * The url of the widest size; null when there are no sizes.
     */
    private fun largest(photo: Photo) = photo.sizes.images.maxByOrNull { it.width }?.url

    private fun imageOf(attachment: Attachment) = when (attachment) {
        is PhotoAttachment -> largest(attachment.photo)
        is AlbumAttachment -> largest(attachment.photo)
        is SnippetAttachment -> attachment.photo?.let { largest(it) }
        is VideoAttachment -> attachment.thumbUrl
        else -> null
    }

    /**
     * A link counts as wide from width 510: 510 gives 42, while 509 or a link without a photo
     * gives 41.
     */
    private fun typeOf(attachment: Attachment) = when (attachment) {
        is PhotoAttachment -> 50
        is AlbumAttachment -> 52
        is SnippetAttachment -> if ((attachment.photo?.sizes?.images?.maxOfOrNull { it.width } ?: 0) >= WIDE_PHOTO) 42 else 41
        is StickerAttachment -> 66
        is VideoAttachment -> 51
        is PollAttachment -> 40
        is GeoAttachment -> 33
        else -> -1
    }

    companion object {
        /** The width from which a link's photo is shown above it, as wide as the feed. */
        const val WIDE_PHOTO = 510
    }
}
