package com.vk.stories

import com.vk.dto.stories.model.StoriesContainer

object StoriesController {
    /** Where a story viewer was opened from. */
    enum class SourceType { PROFILE }

    /** The containers of owner [ownerId] to show: those that hold stories. */
    fun prepareStories(stories: ArrayList<StoriesContainer>, ownerId: Int): ArrayList<StoriesContainer> =
            ArrayList(stories.filter { it.hasStories() })
}
