/*
 * Asks groups.getById for one community and wraps the first item of the answer in
 * GetFullUserProfile.Result, the type the user request gives too.
 */
package com.dalsaza.lite.api.execute

import android.location.Location
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** The community of profile id [uid] (negative) as its screen shows it, from where the user is, if known. */
class GetFullCommunity(uid: Int, referrer: String?) : ApiRequest<GetFullUserProfile.Result>("groups.getById") {

    init {
        // Community profile ids are negative, so uid -42 sends group_ids 42.
        param("group_ids", (-uid).toString())
        param("fields", "members_count,member_status,admin_level,app_id")
        if (referrer != null) param("referrer", referrer)
    }

    /**
     * Chainable; a null location adds no lat or long.
     */
    fun withLocation(location: Location?) = apply {
        if (location != null) {
            param("lat", location.latitude.toString())
            param("long", location.longitude.toString())
        }
    }

    override fun parseResponse(json: JSONObject) =
            GetFullUserProfile.Result(ExtendedCommunityProfile(json.getJSONArray("response").getJSONObject(0)))
}
