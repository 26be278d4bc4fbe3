package com.vk.im.engine.models

import com.vk.im.engine.models.users.User

/** Profiles that came with an API answer, by id; [add] joins another set in. */
class ProfilesSimpleInfo {
    val users = EntityIntMap<User>()

    fun add(other: ProfilesSimpleInfo) {
        for (i in 0 until other.users.cached.size()) users.put(other.users.cached.keyAt(i), other.users.cached.valueAt(i))
    }
}
