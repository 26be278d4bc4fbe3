/*
 * Profile-screen data wrapped around a UserProfile. The JSON constructor fills the base profile
 * and the friend, type and subscription fields. The remaining fields are writable and filled by
 * other loaders.
 */
package com.dalsaza.lite.api

import com.dalsaza.lite.UserProfile
import com.vk.dto.stories.model.StoriesContainer
import org.json.JSONObject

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
    /** The users offered to add as friends after adding this one; null once dismissed. */
    @JvmField var recommendations: List<UserProfile>? = null
    /** Whether the current user follows this one (null: unknown). */
    @JvmField var isSubscribed: Boolean? = null
    @JvmField var storiesContainers = ArrayList<StoriesContainer>()
    @JvmField var photo: String? = null
    /** Whether the user is told of the profile's new posts. */
    @JvmField var isSubscribedToNotifications = false

    var stories: ArrayList<StoriesContainer>
        get() = storiesContainers
        set(value) {
            // stories is another name for storiesContainers; setting it replaces the list object,
            // not its contents.
            storiesContainers = value
        }

    /** The profile as users.get gives it (id, names, friend_status, type and subtype for a community). */
    constructor(json: JSONObject) : this(UserProfile(json)) {
        // Missing keys give 0 here and for type and subtype.
        friendStatus = json.optInt("friend_status")
        type = json.optInt("type")
        subtype = json.optInt("subtype")
        // Only the value 1 means blacklisted; a missing key gives false.
        blacklisted = json.optInt("blacklisted") == 1
        // Left null when the key is absent, so unknown differs from not subscribed; any value but
        // 1 gives false.
        if (json.has("is_subscribed")) isSubscribed = json.optInt("is_subscribed") == 1
    }

    fun isBlacklisted() = blacklisted
}
