/*
 * A predicate that is true when a display item is tied to the owner id given at construction. It
 * checks, in order, the owner of the primary, the owner of the secondary, the owner of the primary
 * post's repost, and the owner id of the primary post's caption; the first match returns true.
 */
package com.vk.newsfeed.presenters

import com.vk.dto.newsfeed.Ownable
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.Post
import com.dalsaza.lite.ui.posts.PostDisplayItem

internal class OwnerPostsDeletedFilter(private val sourceId: Int?) : (PostDisplayItem) -> Boolean {
    override fun invoke(item: PostDisplayItem): Boolean {
        if (item.primary is Ownable) {
            val owner: Owner? = (item.primary as Ownable).getOwner()
            // A missing owner gives null, so with a null sourceId an item without an owner
            // matches.
            val ownerId: Int? = if (owner != null) owner.getId() else null
            if (ownerId == sourceId) {
                return true
            }
        }
        if (item.secondary is Ownable) {
            val owner: Owner? = (item.secondary as Ownable).getOwner()
            val ownerId: Int? = if (owner != null) owner.getId() else null
            if (ownerId == sourceId) {
                return true
            }
        }
        if (item.primary is Post) {
            // owner of the reposted post
            val reposted: Post? = (item.primary as Post).getRepost()
            // A post with no repost, or a repost with no owner, also gives null here.
            val ownerId: Int? = reposted?.getOwner()?.getId()
            if (ownerId == sourceId) {
                return true
            }
        }
        if (item.primary is Post) {
            val caption: Post.Caption? = (item.primary as Post).getCaption()
            val ownerId: Int? = caption?.getOwnerId()
            if (ownerId == sourceId) {
                return true
            }
        }
        return false
    }
}
