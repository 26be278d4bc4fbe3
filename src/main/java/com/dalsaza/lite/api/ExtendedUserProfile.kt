package com.dalsaza.lite.api

import com.dalsaza.lite.UserProfile

/** A user (or, as ExtendedCommunityProfile, a community) as its profile screen shows it. */
open class ExtendedUserProfile(@JvmField val profile: UserProfile) {
    /** Community type (0 group, 1 public page, 2 event) or the user's kind. */
    @JvmField var type = 0
    @JvmField var subtype = 0
    /** 0 none, 1 request sent, 2 request received, 3 friends. */
    @JvmField var friendStatus = 0
    @JvmField var storiesBlocked = false
    @JvmField var blacklisted = false
    @JvmField var activeCount = 0
    @JvmField var contacts: List<UserProfile>? = null
    @JvmField var visibleFields: Set<String>? = null

    fun isBlacklisted() = blacklisted
}
