/*
 * Holds the users from an answer by id, joins other sets in with add, and writes itself to the
 * Serializer as a list of users.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.users.User

/** Profiles that came with an API answer, by id; [add] joins another set in. Passed between screens as a Parcelable. */
class ProfilesSimpleInfo : Serializer.StreamParcelableAdapter() {
    val users = EntityIntMap<User>()

    fun add(other: ProfilesSimpleInfo) {
        // A later value for the same id overwrites the earlier one.
        for (i in 0 until other.users.cached.size()) users.put(other.users.cached.keyAt(i), other.users.cached.valueAt(i))
    }

    override fun serializeTo(s: Serializer) {
        // Only the values are written. CREATOR rebuilds the keys from each user's id, and stale
        // marks are not carried across.
        s.writeStreamParcelableList(users.values())
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<ProfilesSimpleInfo>() {
            override fun create(s: Serializer) = ProfilesSimpleInfo().also { info ->
                s.readArrayList<User>(User::class.java.classLoader).forEach { info.users.put(it.id, it) }
            }

            override fun newArray(size: Int) = arrayOfNulls<ProfilesSimpleInfo>(size)
        }
    }
}
