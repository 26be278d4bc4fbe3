/*
 * Callback through which a presenter hands loaded story containers to the screen.
 */
package com.vk.profile.presenter

import com.vk.dto.stories.model.StoriesContainer

/** Shows the stories of a profile once they load. */
interface ProfileStoriesView {
    fun onStoriesLoaded(storiesContainers: ArrayList<StoriesContainer>)
}
