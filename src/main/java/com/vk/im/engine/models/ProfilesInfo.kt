/*
 * Wraps an EntityIntMap of users, merges other sets into it and reports which ids are unknown or
 * stale. merge does the work: update, putAll, copy and updateExisting all go through it, and it
 * returns the users that were new or differed.
 */
package com.vk.im.engine.models

import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntArraySet

/** The profiles that a screen shows, by id (users; groups are not kept here). */
class ProfilesInfo(val users: EntityIntMap<User> = EntityIntMap()) {
    fun findProfile(id: Int): Profile? = users.get(id)

    /** True when a profile asked for is not known yet (or is stale). */
    fun isExpired(): Boolean = users.expired.isNotEmpty()

    /**
     * Stale ids without a value also count as having users.
     */
    fun hasUsers(): Boolean = users.size() > 0 || users.expired.isNotEmpty()

    fun hasGroups(): Boolean = false

    /** Takes in [other]'s profiles (and its stale marks); gives the users that were new or changed. */
    fun merge(other: ProfilesInfo): List<User> {
        val changed = ArrayList<User>()
        for (i in 0 until other.users.cached.size()) {
            val user = other.users.cached.valueAt(i)
            // A user absent here compares against null and so counts as changed; a present one
            // counts only when equals says it differs.
            if (users.get(user.id) != user) changed.add(user)
            // put also clears this id's stale mark.
            users.put(user.id, user)
        }
        // A stale id from other is marked here only when no value is stored for it, so a known
        // value is never turned stale.
        other.users.expired.forEach { if (!users.contains(it)) users.expired.add(it) }
        return changed
    }

    fun update(other: ProfilesInfo) {
        merge(other)
    }

    /** The ids of every profile here, known or stale. */
    fun getIds(): ProfilesIds {
        val ids = IntArraySet()
        // Known ids are added first, then the stale ones.
        for (i in 0 until users.cached.size()) ids.add(users.cached.keyAt(i))
        ids.addAll(users.expired)
        return ProfilesIds(ids)
    }

    fun clear() {
        users.cached.clear()
        users.expired.clear()
    }

    /**
     * Merging into a new, empty instance carries over the same values and stale marks.
     */
    fun copy(): ProfilesInfo = ProfilesInfo().also { it.merge(this) }

    fun toProfilesSimpleInfo(): ProfilesSimpleInfo = toSimpleInfo()

    fun toSimpleInfo(): ProfilesSimpleInfo = ProfilesSimpleInfo().also { s ->
        for (i in 0 until users.cached.size()) s.users.put(users.cached.keyAt(i), users.cached.valueAt(i))
    }

    /** The users among [members] whose profiles are not known (or are stale). */
    fun getMissingIds(members: Collection<Member>): ProfilesIds =
        ProfilesIds(IntArraySet().also { ids -> members.filter { it.isType(MemberType.USER) && isMissing(it) }.forEach { ids.add(it.id) } })

    /**
     * Groups and other types are never reported missing; a user is missing when absent or marked
     * stale.
     */
    fun isMissing(member: Member): Boolean = member.isType(MemberType.USER) && (!users.contains(member.id) || users.expired.contains(member.id))

    val isInvalid: Boolean get() = isExpired()

    fun putAll(other: ProfilesInfo) {
        merge(other)
    }

    /** Takes in [other]'s profiles of users known here only; gives those that changed. */
    fun updateExisting(other: ProfilesInfo): List<User> =
        merge(ProfilesInfo(EntityIntMap<User>().also { m ->
            for (i in 0 until other.users.cached.size()) other.users.cached.keyAt(i).let { if (users.contains(it)) m.put(it, other.users.cached.valueAt(i)) }
        }))
}
