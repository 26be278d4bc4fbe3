/*
 * Adds to an entry row the view for its bookmark mark, which may be null, and getEntry, which
 * works only after a bind.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry

/** The footer of an entry, with the mark of whether its video is in the bookmarks. */
abstract class BaseFooterHolder(layoutId: Int, parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(layoutId, parent) {

    abstract fun getFaveView(): View?

    fun getEntry(): NewsEntry = item
}
