/*
 * Answers from two counts whether an owner has stories and whether any are unseen.
 */
package com.vk.dto.stories.model

/** The stories of one owner: how many, and how many not seen yet. */
class StoriesContainer(val uniqueId: String, private val count: Int, private val unseen: Int) {
    fun hasStories() = count > 0

    fun hasUnseen() = unseen > 0
}
