/*
 * Finds the first container with the given uniqueId, or null when none matches.
 */
package com.vk.stories.util

import com.vk.dto.stories.model.StoriesContainer

object StoriesUtil {
    fun findByUniqueId(list: List<StoriesContainer>, uniqueId: String): StoriesContainer? = list.firstOrNull { it.uniqueId == uniqueId }
}
