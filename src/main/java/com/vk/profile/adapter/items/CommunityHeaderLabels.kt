/*
 * Works out the main and secondary header labels for a community from its kind, subtitle and
 * badge, with emoji replaced in both.
 */
package com.vk.profile.adapter.items

import android.support.v4.util.Pair
import android.text.SpannableStringBuilder
import com.vk.core.util.AppContextHolder
import com.vk.core.utils.SpannableUtils
import com.vk.emoji.Emoji
import com.vk.profile.utils.*
import com.dalsaza.lite.api.ExtendedCommunityProfile

object CommunityHeaderLabels {

    fun getLabels(profile: ExtendedCommunityProfile) = buildLabels(profile)

    /**
     * The when takes the first matching branch, so a community that is both an event and open is
     * labelled as an event.
     */
    private fun buildLabels(profile: ExtendedCommunityProfile): Pair<CharSequence?, CharSequence?> {
        val label: CharSequence?
        val secondaryLabel: CharSequence?

        when {
            profile.isEventGroup
                    || profile.isUnspecifiedKind -> {
                label = if (profile.subtitle.isNullOrEmpty()) {
                    profile.groupTypeLabel(AppContextHolder.context)
                } else {
                    profile.subtitle
                }
                secondaryLabel = null
            }
            profile.isKindOne
                    || profile.isKindTwo -> {
                // A kind-two community with counter 0 gets no labels at all, and this return also
                // skips the badge icon below.
                if (profile.isKindTwo && profile.counter == 0) {
                    return Pair(null, null)
                }
                label = profile.groupTypeLabel(AppContextHolder.context)
                secondaryLabel = profile.subtitle
            }
            profile.isOpenGroup -> {
                // Fallback order for open groups is subtitle, then extraSubtitle, then the group
                // type label.
                val labelValue = if (profile.subtitle.isNullOrEmpty()) {
                    profile.extraSubtitle
                } else {
                    profile.subtitle
                }

                label = if (labelValue.isNullOrEmpty()) {
                    profile.groupTypeLabel(AppContextHolder.context)
                } else {
                    labelValue
                }
                secondaryLabel = null
            }
            profile.isPrivateGroup ||
                    profile.isClosedGroup -> {
                label = profile.groupTypeLabel(AppContextHolder.context)
                secondaryLabel = null
            }
            else -> {
                label = null
                secondaryLabel = null
            }
        }

        val labelSpan = label?.let { Emoji.instance().replaceEmoji(it) }
        val secondaryLabelSpan = secondaryLabel?.let { Emoji.instance().replaceEmoji(it) }

        // A badge replaces the secondary label with an icon followed by a space, while the main
        // label is kept.
        if (profile.hasBadgeIcon) {
            val verifiedIcon = SpannableUtils(2131232733)
            // This is true when badgeItems is null or empty, and those cases take the themed tint.
            if (profile.badgeItems?.isEmpty() != false) {
                verifiedIcon.setThemeAttr(2130970127)
            } else {
                verifiedIcon.setIconResId(2131100280)
            }
            return Pair(labelSpan, SpannableStringBuilder().append(verifiedIcon.getSpannable(AppContextHolder.context)).append(" "))
        }

        return Pair(labelSpan, secondaryLabelSpan)
    }
}
