package com.dalsaza.lite.api

import com.dalsaza.lite.UserProfile

/** A community as its profile screen shows it: the user-profile fields plus its badge level. */
class ExtendedCommunityProfile(profile: UserProfile) : ExtendedUserProfile(profile) {
    @JvmField var badgeLevel = 0
}
