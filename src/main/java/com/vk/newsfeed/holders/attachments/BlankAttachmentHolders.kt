/*
 * Declares row classes with no body of their own. Each one only passes its parent to
 * BlankEntryHolder, so every one of them behaves exactly like BlankEntryHolder. Only the last two
 * add anything: a private constructor behind a static factory, and an animation view.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.vk.newsfeed.holders.BlankEntryHolder
import com.vk.stickers.views.animation.VKAnimationView

// The attachment rows of kinds that no post of this app carries (see BlankEntryHolder).
class MapAddressHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class CheckInHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class AudioPlaylistHolder3(parent: ViewGroup) : BlankEntryHolder(parent)
class AudioPlaylistHolderSmall(parent: ViewGroup) : BlankEntryHolder(parent)
class AudioHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class AudioArtistHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class AnimationHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class DocumentPreviewsHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class DocumentFileHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class BigArticleHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class LinkHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class PrettyCardsHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class WikiHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class NoteHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class MarketHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class SingleMarketAlbumHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class VideoSnippetFooterHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class GraffitiHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class PodcastHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class NarrativeHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class FaveBigSnippetHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class FaveMiddleSnippetHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class AppsCarouselHolder(parent: ViewGroup) : BlankEntryHolder(parent)

class SingleDocumentThumbnailHolder private constructor(parent: ViewGroup) : BlankEntryHolder(parent) {
    companion object {
        @JvmStatic
        fun create(parent: ViewGroup) = SingleDocumentThumbnailHolder(parent)
    }
}

/** An animated sticker; the list's scroll controller plays its animation view while it shows. */
class AnimatedStickerHolder(parent: ViewGroup) : BlankEntryHolder(parent) {
    /**
     * The view is created with the parent's context, but this class never adds it to itemView.
     */
    val animationView = VKAnimationView(parent.context)
}
