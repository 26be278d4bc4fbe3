/*
 * Sends the phones as one comma-joined list and turns the answer into a page of Items. The first
 * page starts with a summary, followed by one Item per user, flagged when the user's id is in the
 * callback's friends list.
 */
package com.vk.api.account

import com.dalsaza.lite.RequestUserProfile
import com.dalsaza.lite.UserProfile
import com.dalsaza.lite.data.VKFromList
import com.vk.api.base.ApiRequest
import com.vk.friends.recommendations.FriendsImportFragment.Item
import org.json.JSONObject

/**
 * The users among the contacts [phones], [count] from [nextFrom] (null: the first page). The first page starts with
 * the summary of how many were found; a friend already is marked so.
 */
class AccountSearchContacts(phones: List<String>, private val nextFrom: String?, count: Int, private val callback: Callback) :
    ApiRequest<VKFromList<Item>>("account.searchContacts") {

    interface Callback {
        fun getFriendsList(): ArrayList<UserProfile>
        fun getSummaryText(count: Int): String
    }

    init {
        param("contacts", phones.joinToString(","))
        param("count", count)
        if (nextFrom != null) param("next_from", nextFrom)
    }

    override fun parseResponse(json: JSONObject): VKFromList<Item> {
        val response = json.getJSONObject("response")
        // optString gives an empty string when next_from is missing.
        val page = VKFromList<Item>(response.optString("next_from"))
        if (nextFrom == null) page.add(Item(null, callback.getSummaryText(response.getInt("count"))))
        // Friend ids go into a set once, so each user's check is a lookup rather than a scan of
        // the list.
        val friends = callback.getFriendsList().map { it.uid }.toSet()
        val users = response.getJSONArray("items")
        for (i in 0 until users.length()) {
            val user = RequestUserProfile(users.getJSONObject(i))
            page.add(Item(user, null, user.uid in friends))
        }
        return page
    }
}
