/*
 * Yes/no flags over user profiles that decide story access and field visibility. isOwnProfile
 * compares against the current account's uid, and canPostStory combines several of the other
 * flags.
 */
package com.vk.profile.utils

import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.api.ExtendedUserProfile
import com.dalsaza.lite.auth.VKAccountManager

val ExtendedUserProfile.isStoriesAvailable: Boolean
    get() = when {
        // Any positive uid takes this branch, so isOwnProfile is only reached for non-positive
        // uids.
        isUserProfile -> !storiesBlocked
        isOwnProfile -> false
        else -> subtype == 1 && friendStatus != 1 && friendStatus != 2
    }

val ExtendedUserProfile.hasPendingStatus: Boolean
    get() = friendStatus == 3

val ExtendedUserProfile.isOwnProfile: Boolean
    get() = profile.uid == VKAccountManager.getCurrent().getUid()

val ExtendedUserProfile.canPostStory: Boolean
    get() = when {
        // The own profile is checked first, so it can post even when the later conditions would
        // fail.
        isOwnProfile -> true
        isUserProfile -> {
            !hasActiveStatus && !isBlacklisted() && !isStoriesAvailable && !hasAttachedContacts
        }
        isCommunityProfile -> {
            val community = (this as ExtendedCommunityProfile)
            !community.isBlacklisted() && hasActiveStatus && !isStoriesAvailable && !isSubscriptionRequested && !community.hasEmptyContacts
        }
        else -> false
    }

val ExtendedUserProfile.hasAttachedContacts
    get() = contacts != null

val ExtendedUserProfile.isUserProfile
    get() = profile.uid > 0

val ExtendedUserProfile.isCommunityProfile
    get() = !isUserProfile

fun ExtendedUserProfile.isFieldVisible(field: String): Boolean {
    // A null visibleFields list means every field counts as visible.
    return visibleFields?.contains(field) ?: true
}
