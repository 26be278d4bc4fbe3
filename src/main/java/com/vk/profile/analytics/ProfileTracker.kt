package com.vk.profile.analytics

import com.dalsaza.lite.utils.L

/** Profile screen analytics: each event is named, with the profile it concerns, and written to the log. */
object ProfileTracker {

    fun trackAddressMapClick(withAddress: Boolean) = track("community_address_map_click", "with_address" to withAddress)

    fun trackEvent(event: String, uid: Int, source: String?) = track(event, "uid" to uid, "source" to source)

    private fun track(event: String, vararg params: Pair<String, Any?>) {
        L.d("profile_event", event, params.joinToString { it.first + "=" + it.second })
    }
}
