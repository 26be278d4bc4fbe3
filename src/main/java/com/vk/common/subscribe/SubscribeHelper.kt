/*
 * Returns a new FriendsAddWithRecommendations request for the user id and the optional message.
 */
package com.vk.common.subscribe

import com.vk.api.friends.FriendsAddWithRecommendations

/** Following and befriending users. */
object SubscribeHelper {
    fun addFriend(uid: Int, message: String?) = FriendsAddWithRecommendations(uid, message)
}
