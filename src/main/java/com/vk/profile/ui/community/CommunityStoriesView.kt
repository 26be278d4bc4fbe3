/*
 * Ignores the containers it gets and asks the fragment to redraw, which does nothing until the
 * profile has loaded.
 */
package com.vk.profile.ui.community

import com.vk.dto.stories.model.StoriesContainer
import com.vk.profile.presenter.ProfileStoriesView

/** A community's stories loaded: its header shows them on its photo. */
class CommunityStoriesView(private val fragment: CommunityFragment) : ProfileStoriesView {
    override fun onStoriesLoaded(storiesContainers: ArrayList<StoriesContainer>) {
        fragment.updateStories()
    }
}
