/*
 * A predicate that matches display items whose kind is 56 or 57 and whose primary object equals
 * the post given at construction.
 */
package com.vk.newsfeed.presenters

import com.vk.dto.newsfeed.entries.Post
import com.dalsaza.lite.ui.posts.PostDisplayItem

internal class EasyPromoteEntryFilter(entry: Post) : (PostDisplayItem) -> Boolean {
    private val entry: Post
    override fun invoke(item: PostDisplayItem): Boolean {
        return (item.kind() == 56 || item.kind() == 57) && item.primary == entry
    }

    init {
        this.entry = entry
    }
}
