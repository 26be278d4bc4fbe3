/*
 * Derives yes/no flags for community and user profiles from their numeric type, subtype, badge
 * level, friend status and contacts fields, and builds display text from them. The group-kind
 * flags feed groupTypeLabel, which picks a string resource by the first matching flag.
 * formatAddress turns an address and an address count into one line of text.
 */
package com.vk.profile.utils

import android.content.Context
import android.text.SpannableStringBuilder
import com.vk.core.utils.SpannableUtils1
import com.vk.dto.profile.Address
import com.vk.extensions.StringExt
import com.dalsaza.lite.TextFormatter
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.api.ExtendedUserProfile

/**
 * With null contacts both this and hasContacts are false, so the two are not simple opposites.
 */
val ExtendedCommunityProfile.hasEmptyContacts: Boolean
    get() = contacts?.size?.let { it <= 0 } ?: false

val ExtendedCommunityProfile.hasContacts: Boolean
    get() = contacts?.size?.let { it > 0 } ?: false

/**
 * A blacklisted profile gets no badge flag, whatever its level.
 */
val ExtendedCommunityProfile.hasBadgeLevelTwo: Boolean
    get() = badgeLevel >= 2 && !isBlacklisted()

val ExtendedCommunityProfile.hasBadgeLevelThree: Boolean
    get() = badgeLevel >= 3 && !isBlacklisted()

val ExtendedCommunityProfile.isPublicGroup: Boolean
    get() = type == 1

/**
 * Open, private and closed each imply isPublicGroup; they split type 1 by subtype.
 */
val ExtendedCommunityProfile.isOpenGroup: Boolean
    get() = type == 1 && subtype == 0

val ExtendedCommunityProfile.isPrivateGroup: Boolean
    get() = type == 1 && subtype == 1

val ExtendedCommunityProfile.isClosedGroup: Boolean
    get() = type == 1 && subtype == 2

val ExtendedCommunityProfile.isEventGroup: Boolean
    get() = type == 2

val ExtendedCommunityProfile.isUnspecifiedKind: Boolean
    get() = type == 0 && subtype == 0

val ExtendedCommunityProfile.isKindOne: Boolean
    get() = type == 0 && subtype == 1

val ExtendedCommunityProfile.isKindTwo: Boolean
    get() = type == 0 && subtype == 2

val ExtendedUserProfile.hasActiveStatus: Boolean
    get() = activeCount > 0 || type == 2

val ExtendedUserProfile.isSubscriptionRequested: Boolean
    get() = subtype == 2 && friendStatus != 1

// Values are string resource ids
fun ExtendedCommunityProfile.groupTypeLabel(context: Context): String {
    // The first matching branch wins, so a type 1 group whose subtype is outside 0 to 2 falls to
    // else and gets the same label as an event.
    val resId = when {
        isEventGroup -> 2131823044
        isUnspecifiedKind -> 2131822638
        isKindOne -> 2131820874
        isKindTwo -> 2131822961
        isOpenGroup -> 2131822636
        isPrivateGroup || isClosedGroup -> 2131820873
        else -> 2131823044
    }
    return context.getString(resId)
}

fun formatAddress(address: Address?, addressCount: Int, context: Context): CharSequence? {
    // A null address gives null, whatever the count.
    return address?.let {
        // With a count of 2 or more, the text is the pluralized count, a separator, the title,
        // then the address text when it has any.
        if (addressCount > 1) {
            // 2131689478 is the plural resource for the number of addresses
            val builder = SpannableStringBuilder()
                .append(TextFormatter.format(context.resources.getQuantityString(2131689478, addressCount, addressCount)))
                .append(SpannableUtils1.separator())
                .append(it.title)
            if (StringExt.hasText(it.getAddressText())) {
                builder.append(", ").append(it.getAddressText())
            }
            builder
        } else {
            // A count of 1 or less yields a plain, unstyled title, followed by a comma and
            // addressLine only when getAddressText has text.
            val builder = StringBuilder(it.title)
            if (StringExt.hasText(it.getAddressText())) {
                builder.append(", ")
                builder.append(it.addressLine)
            }
            builder
        }
    }
}

fun ExtendedCommunityProfile.formatAddress(context: Context) : CharSequence? {
    return formatAddress(getAddress(), getAddressCount(), context)
}
