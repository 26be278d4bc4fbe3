/*
 * Adds friend-offer flags to a user profile parsed from JSON, and identifies it by user id alone.
 */
package com.dalsaza.lite

import org.json.JSONObject

/** A user offered as a friend (a request, a suggestion, a contact, someone nearby): whether it was seen and whether a request was sent. */
class RequestUserProfile(uid: Int, firstName: String, lastName: String) : UserProfile(uid, firstName, lastName) {

    var viewed: Boolean = false
    var requestSent: Boolean = false

    constructor(json: JSONObject) : this(json.getInt("id"), json.optString("first_name"), json.optString("last_name")) {
        viewed = json.optBoolean("viewed")
        requestSent = json.optBoolean("request_sent")
    }

    /**
     * Two entries with the same uid are equal even when their flags differ, so sets and lookups
     * treat them as one user; hashCode uses the same uid.
     */
    override fun equals(other: Any?): Boolean = other is RequestUserProfile && other.uid == uid

    override fun hashCode(): Int = uid
}
