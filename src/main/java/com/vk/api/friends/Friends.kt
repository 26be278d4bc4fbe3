/*
 * Holds the friends requests: listing friends, adding, marking received requests, reading requests
 * with suggestions, and adding with recommendations. Each one sets its parameters in init and
 * parses only the "response" part of the answer. FriendsGetRequestsNotifications passes its
 * callback into the response class, which asks it for the current friends while parsing so it can
 * filter the suggestions.
 */
package com.vk.api.friends

import com.dalsaza.lite.RequestUserProfile
import com.dalsaza.lite.UserProfile
import com.dalsaza.lite.api.ResultlessAPIRequest
import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** The current user's friends. */
class FriendsGet : ApiRequest<List<UserProfile>>("friends.get") {
    init {
        // Only first and last name are requested as extra fields.
        param("fields", "first_name,last_name")
    }

    override fun parseResponse(json: JSONObject): List<UserProfile> {
        val items = json.getJSONObject("response").getJSONArray("items")
        return List(items.length()) { UserProfile(items.getJSONObject(it)) }
    }
}

/** Asks [uid] to be a friend, or accepts their request: 1 request sent, 2 now friends. */
open class FriendsAdd(uid: Int) : ApiRequest<Int>("friends.add") {
    init {
        param("user_id", uid)
    }

    /**
     * Returns the raw status number; a response that is not a number throws.
     */
    override fun parseResponse(json: JSONObject) = json.getInt("response")
}

/** Marks every friend request received as seen. */
class FriendsDeleteAllRequests : ResultlessAPIRequest("friends.deleteAllRequests")

/** The friend requests received, newest first, and the users suggested as friends. */
class FriendsGetRequestsNotifications(private val callback: FriendsGetRequestsNotificationsResponse.Callback) :
    ApiRequest<FriendsGetRequestsNotificationsResponse>("friends.getRequests") {
    init {
        // Each flag is sent as 1. The response class requires a "suggestions" object and throws
        // without one.
        param("extended", 1)
        param("need_viewed", 1)
        param("need_suggestions", 1)
    }

    /**
     * parseResponse runs inside execute, so when the request runs through toObservable,
     * callback.getFriends is called on the io thread.
     */
    override fun parseResponse(json: JSONObject) = FriendsGetRequestsNotificationsResponse(json.getJSONObject("response"), callback)
}

/**
 * The friend requests received and the suggested users; a suggestion who is a friend already (by the callback's
 * list) is left out.
 */
class FriendsGetRequestsNotificationsResponse(json: JSONObject, callback: Callback) {

    interface Callback {
        fun getFriends(): ArrayList<UserProfile>
    }

    val requests: List<RequestUserProfile>
    val suggestions: List<RequestUserProfile>

    init {
        val items = json.getJSONArray("items")
        // Requests are kept exactly as received; the friend filter applies only to suggestions.
        requests = List(items.length()) { RequestUserProfile(items.getJSONObject(it)) }
        // The friends' uids are put into a set once, so each check is a lookup. Friends 1 and 2
        // with suggestions 2 and 3 leave only 3.
        val friends = callback.getFriends().map { it.uid }.toSet()
        val suggested = json.getJSONObject("suggestions").getJSONArray("items")
        suggestions = List(suggested.length()) { RequestUserProfile(suggested.getJSONObject(it)) }.filter { it.uid !in friends }
    }
}

/** friends.add from a profile, with a message, where it was done and, if asked, the users to befriend next. */
class FriendsAddWithRecommendations(uid: Int, message: String?) : ApiRequest<FriendsAddWithRecommendations.Result>("friends.add") {

    /** 1 request sent, 2 now friends; the users recommended, if asked for. */
    class Result(val status: Int, val recommendations: List<UserProfile>?)

    init {
        param("user_id", uid)
        /**
         * Without a message, no text parameter is sent at all.
         */
        if (message != null) param("text", message)
    }

    fun setRef(ref: String) = apply { param("ref", ref) }

    /**
     * A null code is sent as an empty value.
     */
    fun setTrackCode(code: String?) = apply { param("track_code", code) }

    /**
     * False sends "0" rather than leaving the parameter out.
     */
    fun setWithRecommendations(with: Boolean) = apply { booleanParam("need_recommendations", with) }

    override fun parseResponse(json: JSONObject): Result {
        // A plain number answer such as {"response":2} gives that status with null
        // recommendations. An object answer supplies "status" and recommendations.items, and
        // throws if either is missing.
        val response = json.optJSONObject("response") ?: return Result(json.getInt("response"), null)
        val items = response.getJSONObject("recommendations").getJSONArray("items")
        return Result(response.getInt("status"), List(items.length()) { UserProfile(items.getJSONObject(it)) })
    }
}
