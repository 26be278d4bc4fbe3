/*
 * Every public method funnels into track, which logs under the tag profile_event the event name
 * and its parameters joined as key=value pairs.
 */
package com.vk.profile.analytics

import com.dalsaza.lite.utils.L

/** Profile screen analytics: each event is named, with the profile it concerns, and written to the log. */
object ProfileTracker {

    fun trackAddressMapClick(withAddress: Boolean) = track("community_address_map_click", "with_address" to withAddress)

    fun trackEvent(event: String, uid: Int, source: String?) = track(event, "uid" to uid, "source" to source)

    /**
     * Same as the other overload, with uid and event swapped in order.
     */
    fun trackEvent(uid: Int, event: String, source: String?) = trackEvent(event, uid, source)

    fun trackOpen(uid: Int, referrer: String?) = track("profile_open", "uid" to uid, "ref" to referrer)

    fun trackAction(uid: Int, action: String) = track("profile_action", "uid" to uid, "action" to action)

    fun trackAppButtonClick(gid: Int, appId: Int) = track("community_app_button_click", "gid" to gid, "app" to appId)

    private fun track(event: String, vararg params: Pair<String, Any?>) {
        // joinToString's default separator gives, for trackOpen(5, null), the string uid=5,
        // ref=null.
        L.d("profile_event", event, params.joinToString { it.first + "=" + it.second })
    }
}
