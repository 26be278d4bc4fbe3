/*
 * Builds one page of friends.getRecommendations and returns the profiles as a list that also
 * carries the cursor for the next page.
 */
package com.vk.api.friends

import com.dalsaza.lite.UserProfile
import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** friends.getRecommendations: a page of [count] users the user may know, from [startFrom]; next_from starts the next page. */
class FriendsGetRecommendations(startFrom: String?, count: Int) : ApiRequest<FriendsGetRecommendations.Result>("friends.getRecommendations") {

    /**
     * The parsed items are copied into the list itself, so callers use it as an ArrayList and read
     * getNextFrom separately.
     */
    class Result(items: List<UserProfile>, private val nextFrom: String?) : ArrayList<UserProfile>(items) {
        fun getNextFrom() = nextFrom
    }

    init {
        param("count", count)
        // A null cursor is sent as an empty value; an absent or empty next_from in the answer
        // becomes null.
        param("start_from", startFrom)
    }

    override fun parseResponse(json: JSONObject): Result {
        val r = json.getJSONObject("response")
        val items = r.getJSONArray("items")
        return Result((0 until items.length()).map { UserProfile(items.getJSONObject(it)) }, r.optString("next_from", "").ifEmpty { null })
    }
}
