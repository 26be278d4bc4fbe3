/*
 * Holds one mutable owner id, which starts as the current account's uid. create builds a new
 * instance and records it in the companion, and reset clears that record.
 */
package com.vk.newsfeed.posting

import com.dalsaza.lite.auth.VKAccountManager

/** The state of the post being written, shared by the composer's presenters: the wall it goes to (a user, or minus a community). */
class PostingInteractor private constructor() {

    /**
     * Read when the instance is built, so each create takes the account that is current at that
     * moment.
     */
    var ownerId = VKAccountManager.getCurrent().uid

    companion object {
        private var current: PostingInteractor? = null

        /** The state of a new post, until [reset]. */
        @JvmStatic
        fun create() = PostingInteractor().also { current = it }

        @JvmStatic
        fun reset() {
            current = null
        }
    }
}
