package com.dalsaza.lite.ui.items

import com.vk.dto.newsfeed.entries.NewsEntry

/** One row of the feed list: the entry it shows (and a second one, e.g. the post of a repost) and its view type. */
open class PostDisplayItem(@JvmField val primary: NewsEntry, @JvmField val secondary: NewsEntry?, @JvmField val type: Int) {

    fun kind() = type
}
