/*
 * Asks users.get for one user and wraps the first item of the answer's array in Result.
 */
package com.dalsaza.lite.api.execute

import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** The profile of user [uid] (or of [screenName]) as its screen shows it. */
class GetFullUserProfile(uid: Int, screenName: String?, referrer: String?) : ApiRequest<GetFullUserProfile.Result>("users.get") {

    class Result(val profile: ExtendedUserProfile)

    init {
        /**
         * A uid of 0 means the user is known only by screenName, which is sent in its place.
         */
        param("user_ids", if (uid != 0) uid.toString() else screenName)
        param("fields", "friend_status,blacklisted,is_subscribed")
        if (referrer != null) param("referrer", referrer)
    }

    override fun parseResponse(json: JSONObject) = Result(ExtendedUserProfile(json.getJSONArray("response").getJSONObject(0)))
}
