/*
 * Shows unseen stories as a ring: padding plus a coloured background leave a band of background
 * visible around the image.
 */
package com.vk.profile.ui.community

import android.content.Context
import android.graphics.Color
import com.vk.core.util.Screen
import com.vk.dto.stories.model.StoriesContainer
import com.vk.imageloader.view.VKImageView

/** A community's photo, ringed while its stories hold some the user has not seen. */
class CommunityBorderedImageView(context: Context) : VKImageView(context) {
    var stories: StoriesContainer? = null
        private set

    fun setStoryContainer(container: StoriesContainer) {
        stories = container
        // 3dp of padding when unseen stories exist, 0 otherwise; the same check picks the
        // background colour.
        val ring = if (container.hasUnseen()) Screen.dp(3) else 0
        setPadding(ring, ring, ring, ring)
        setBackgroundColor(if (container.hasUnseen()) Color.rgb(0x52, 0x8B, 0xCC) else Color.TRANSPARENT)
    }

    fun clearStoryContainer() {
        // Drops the container and undoes both the padding and the colour.
        stories = null
        setPadding(0, 0, 0, 0)
        setBackgroundColor(Color.TRANSPARENT)
    }
}
