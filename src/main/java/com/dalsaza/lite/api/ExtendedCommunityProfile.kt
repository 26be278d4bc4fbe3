package com.dalsaza.lite.api

import com.dalsaza.lite.UserProfile
import com.vk.dto.profile.Address

/** A community as its profile screen shows it: the user-profile fields plus its badge level. */
class ExtendedCommunityProfile(profile: UserProfile) : ExtendedUserProfile(profile) {
    @JvmField var badgeLevel = 0
    @JvmField var subtitle: String? = null
    @JvmField var extraSubtitle: String? = null
    /** The count that a kind-two community shows beside its label. */
    @JvmField var counter = 0
    @JvmField var hasBadgeIcon = false
    @JvmField var badgeItems: List<String>? = null
    @JvmField var addresses: List<Address> = emptyList()

    /** The main address, of the [getAddressCount] the community has. */
    fun getAddress(): Address? = addresses.firstOrNull()

    fun getAddressCount() = addresses.size
}
