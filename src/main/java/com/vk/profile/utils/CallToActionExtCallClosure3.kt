/*
 * A no-argument callback that, when invoked, records a call-confirmation tracking event tagged
 * with the community profile's uid and the optional source.
 */
package com.vk.profile.utils

import com.vk.profile.analytics.ProfileTracker
import com.dalsaza.lite.api.ExtendedCommunityProfile

internal class CallToActionExtCallClosure3(
    private val profile: ExtendedCommunityProfile,
    private val source: String?
) : () -> Unit {
    override fun invoke() = trackCallConfirm()

    fun trackCallConfirm() {
        ProfileTracker.trackEvent("vk_call_confirm", profile.profile.uid, source)
    }
}
