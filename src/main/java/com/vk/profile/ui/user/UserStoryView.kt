/*
 * Relays the stories presenter's load callback to the profile fragment, which refreshes its
 * stories; the delivered list itself goes unused.
 */
package com.vk.profile.ui.user

import com.vk.dto.stories.model.StoriesContainer
import com.vk.profile.presenter.ProfileStoriesView
import com.vk.profile.ui.BaseProfileFragment

class UserStoryView(private val fragment: BaseProfileFragment<*, *>) : ProfileStoriesView {

    override fun onStoriesLoaded(storiesContainers: ArrayList<StoriesContainer>) {
        fragment.updateStories()
    }

}
