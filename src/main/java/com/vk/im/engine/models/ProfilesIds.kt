/*
 * Wraps the user ids to load. The default is an empty IntArraySet, so isNotEmpty is false until
 * ids are added.
 */
package com.vk.im.engine.models

import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection

/** The ids of profiles to load (users). */
class ProfilesIds(val userIds: IntCollection = IntArraySet()) {
    fun isNotEmpty(): Boolean = !userIds.isEmpty()
}
