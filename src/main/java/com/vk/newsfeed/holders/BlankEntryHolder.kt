/*
 * Gives every row kind in this file the same empty holder: a plain View of default size that
 * ignores its entry. The subclasses differ only in type, so the adapter can still map each view
 * type to a class of its own.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * The row of a kind that no entry of this app carries (NewsfeedGet reads posts and tag suggestions only: no ads, audio, market, podcasts...):
 * like the adapter's empty holder, a bare view that binds nothing. Each such kind of the adapter is one of these.
 */
open class BlankEntryHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(View(parent.context), parent) {
    /**
     * Binding does nothing, but bindDisplayItem still records the item and calls the holder
     * listener.
     */
    override fun bind(item: NewsEntry) {}
}

/**
 * Each of these is an empty row under its own class name, and none overrides anything.
 */
class AdMarkHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class SuggestedPostButtonsHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class ShittyHeaderHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class ShittyFooterHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class ShittyCardsHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class PaddingHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class LikesFooterHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class SimpleTextHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class ProfileDeletedTextHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class ActivityLikesHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class ActivityCommentHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class SignatureHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class TagsHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class ExpandCutHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class RepostHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class CommentPreviewHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class ShowMoreCommentsHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class EasyPromoteStateHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class BoardTopicPreviewHolder(parent: ViewGroup) : BlankEntryHolder(parent)
class ProductPreviewHolder(parent: ViewGroup) : BlankEntryHolder(parent)

/** Community widgets (types 22 to 29 and 55): the type picks the widget's kind. */
class WidgetHolder private constructor(parent: ViewGroup) : BlankEntryHolder(parent) {
    companion object {
        @JvmStatic
        fun create(viewType: Int, parent: ViewGroup) = WidgetHolder(parent)
    }
}
