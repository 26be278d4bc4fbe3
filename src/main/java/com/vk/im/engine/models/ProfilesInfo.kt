package com.vk.im.engine.models

import com.vk.im.engine.models.users.User

/** The profiles that a screen shows, by id. */
class ProfilesInfo(val users: EntityIntMap<User> = EntityIntMap()) {
    fun findProfile(id: Int): Profile? = users.get(id)

    /** True when a profile asked for is not known yet (or is stale). */
    fun isExpired(): Boolean = users.expired.isNotEmpty()
}
