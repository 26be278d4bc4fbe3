/*
 * Records a community's call-to-action tap, then opens its link through LinkProcessor.
 */
package com.vk.profile.utils

import android.support.v4.app.Fragment
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.common.links.LinkProcessor
import com.vk.profile.analytics.ProfileTracker

object CallToActionExt {
    /** The community's call-to-action button tapped: its link opens. */
    fun handleAction(link: String, fragment: Fragment, profile: ExtendedCommunityProfile, source: String) {
        ProfileTracker.trackEvent(profile.profile.uid, "call_to_action", source)
        // Skipped when the fragment has no context, though the event above is still tracked.
        fragment.context?.let { LinkProcessor.open(it, link) }
    }
}
