/*
 * Sends friends.delete for one user and reads friend_deleted from the response object, giving 0
 * when that field is absent.
 */
package com.vk.api.friends

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Ends the friendship with the user [uid] (or takes back a request to them); gives 1 when a friend was deleted. */
class FriendsDelete(uid: Int) : ApiRequest<Int>("friends.delete") {
    init {
        param("user_id", uid)
    }

    override fun parseResponse(json: JSONObject): Int = json.getJSONObject("response").optInt("friend_deleted")
}
