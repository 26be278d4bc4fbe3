package com.dalsaza.lite.data

import com.dalsaza.lite.UserProfile

/** The current user's friends as the app last loaded them. */
object Friends {

    private val friends = ArrayList<UserProfile>()

    /** Drops the user [uid] from the friends, once the API has ended the friendship. */
    @JvmStatic
    fun remove(uid: Int) {
        synchronized(friends) { friends.removeAll { it.uid == uid } }
    }
}
