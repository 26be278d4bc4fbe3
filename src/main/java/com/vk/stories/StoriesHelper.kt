/*
 * Reads an owner's names straight from StoryOwner; getOwnerName returns the full name, the same as
 * getFullName.
 */
package com.vk.stories

import com.vk.dto.stories.model.StoryOwner

/** Names of a story's owner as the share screen shows them. */
object StoriesHelper {
    fun getFullName(owner: StoryOwner): String = owner.fullName

    fun getShortName(owner: StoryOwner): String = owner.shortName

    fun getOwnerName(owner: StoryOwner): String = owner.fullName
}
