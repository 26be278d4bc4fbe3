/*
 * A community's profile data, layered on ExtendedUserProfile and its wrapped UserProfile. The JSON
 * constructor fills the base profile and a handful of fields. The rest are plain fields set by
 * whatever loads more. Several getters are aliases of one another, such as userProfile and user,
 * or hasCover and hasGroupCover, so different callers read the same value.
 */
package com.dalsaza.lite.api

import com.dalsaza.lite.UserProfile
import com.vk.dto.profile.Address
import org.json.JSONObject

/** A community as its profile screen shows it: the user-profile fields plus its badge level, membership and counts. */
class ExtendedCommunityProfile(profile: UserProfile) : ExtendedUserProfile(profile) {
    @JvmField var badgeLevel = 0
    @JvmField var subtitle: String? = null
    @JvmField var extraSubtitle: String? = null
    /** The count that a kind-two community shows beside its label. */
    @JvmField var counter = 0
    @JvmField var hasBadgeIcon = false
    @JvmField var badgeItems: List<String>? = null
    @JvmField var addresses: List<Address> = emptyList()
    /** 0 none, 1 member, 2 not sure, 4 request sent (or, for the menu, blacklisted), 5 invited. */
    @JvmField var memberStatus = 0
    /** 0 open, 1 closed, 2 private. */
    @JvmField var accessType = 0
    /** 0 group, 1 event, 2 public page. */
    @JvmField var communityType = 0
    @JvmField var adminLevel = 0
    @JvmField var membersCount = 0
    @JvmField var startTime = 0L
    @JvmField var bigPhoto: String? = null
    @JvmField var coverImages: List<String>? = null
    @JvmField var coverParams: Any? = null
    @JvmField var subscribedToPosts = false
    @JvmField var subscribedToLive = false
    @JvmField var subscribedToPodcasts = false
    @JvmField var canToggleMessages = false
    @JvmField var messagesAllowed = false
    /**
     * Unlike the other flags, this one starts true.
     */
    @JvmField var canSeeAllPosts = true
    @JvmField var blocked = false
    @JvmField var deactivated: String? = null
    @JvmField var callToActionLink: String? = null
    /** The community's app, shown as a button row: its id and title. */
    @JvmField var appId = 0
    @JvmField var appTitle: String? = null

    /** The community as groups.getById gives it; its profile id is negative. */
    constructor(json: JSONObject) : this(UserProfile(-json.getInt("id"), json.optString("name"), "")) {
        communityType = json.optInt("type")
        accessType = json.optInt("is_closed")
        memberStatus = json.optInt("member_status")
        membersCount = json.optInt("members_count")
        adminLevel = json.optInt("admin_level")
        // A null fallback leaves photo null when photo_200 is absent, which hasPhoto reports as
        // false; bigPhoto starts as the same address.
        photo = json.optString("photo_200", null)
        bigPhoto = photo
        appId = json.optInt("app_id")
        // Null when the JSON has no app_title.
        appTitle = json.optString("app_title", null)
    }

    val userProfile: UserProfile
        get() = profile

    val user: UserProfile
        get() = profile

    val groupType: Int
        get() = communityType

    val hasPhoto: Boolean
        get() = photo != null

    /** The main address, of the [getAddressCount] the community has. */
    fun getAddress(): Address? = addresses.firstOrNull()

    fun getAddressCount() = addresses.size

    fun areMessagesAllowed() = messagesAllowed

    fun isBlocked() = blocked

    /**
     * Any non-null value counts as deactivated.
     */
    fun isDeactivated() = deactivated != null

    /**
     * False for both a null list and an empty one.
     */
    fun hasCover() = !coverImages.isNullOrEmpty()

    fun hasGroupCover() = hasCover()

    fun getCallToAction() = callToActionLink
}
