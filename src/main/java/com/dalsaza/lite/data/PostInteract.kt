/*
 * Sends post_interaction events through Analytics: create builds a tracker only for Post entries,
 * setLink stores the link, and each track call commits one event keyed by owner id and post id,
 * e.g. -3_5.
 */
package com.dalsaza.lite.data

import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post

/** Tracks what the user does with the content of a post (a snippet opened, its button tapped), with the link concerned. */
class PostInteract(private val ownerId: Int, private val postId: Int, private val ref: String?) {

    /**
     * The constant's name is sent as the type param, e.g. snippet_action.
     */
    enum class Type { snippet_action, snippet_button_action }

    private var link: String? = null

    fun setLink(link: String?) = apply { this.link = link }

    fun track(type: Type) = Analytics.track("post_interaction").addParam("post_id", "${ownerId}_$postId").addParam("ref", ref)
        .addParam("type", type.name).addParam("link", link).commit()

    companion object {
        /** The tracker of [entry] when it is a post. */
        @JvmStatic
        fun create(entry: NewsEntry?, ref: String?) = (entry as? Post)?.let { PostInteract(it.ownerId, it.postId, ref) }
    }
}
