/*
 * Stores the last location passed with a loaded community and the community last bound; reset and
 * destroy clear both, so readers see null until the next load or bind.
 */
package com.vk.profile.presenter.controllers

import android.app.Activity
import android.location.Location
import com.dalsaza.lite.api.ExtendedCommunityProfile

/** Keeps where the user was when a community loaded, and the community it was loaded for once shown. */
class CommunityLocationController(private val activity: () -> Activity?, private val profile: () -> ExtendedCommunityProfile?) {
    var location: Location? = null
        private set
    var shown: ExtendedCommunityProfile? = null
        private set

    fun reset() {
        location = null
        shown = null
    }

    /**
     * Replaces any earlier location, null included.
     */
    fun onProfileLoaded(location: Location?, profile: ExtendedCommunityProfile) {
        this.location = location
    }

    fun bind(profile: ExtendedCommunityProfile) {
        shown = profile
    }

    fun destroy() = reset()
}
