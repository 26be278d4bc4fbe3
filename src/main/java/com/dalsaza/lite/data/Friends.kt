/*
 * Keeps a lazily loaded copy of the friend list shared by all callers, guarded by the object's
 * lock.
 */
package com.dalsaza.lite.data

import com.dalsaza.lite.UserProfile
import com.vk.api.friends.FriendsGet

/** The current user's friends, loaded (friends.get) at the first ask and kept. */
object Friends {
    private var friends: ArrayList<UserProfile>? = null

    /** Adds the friends to [list]; the first ask loads them, so it runs off the main thread. */
    @JvmStatic
    fun getFriends(list: MutableList<UserProfile>) {
        // The loaded list is copied into the cache, and callers get the friends added to their own
        // list, never the cache itself.
        val known = synchronized(this) { friends } ?: FriendsGet().execute().also { synchronized(this) { friends = ArrayList(it) } }
        list.addAll(known)
    }

    /** [uid] is no longer a friend. */
    @JvmStatic
    fun remove(uid: Int) {
        synchronized(this) { friends?.removeAll { it.uid == uid } }
    }
}
