package com.vk.api.server

import org.json.JSONObject

/**
 * Stands in for the API server's friends methods (friends.add, friends.delete) over one in-memory store of
 * friendships: an add from one user is a request until the other adds back; a delete ends a friendship or takes
 * back a request, and is refused (code 15) where there is neither.
 */
internal object FriendsMethods {

    /** Requests sent, as (from, to); a pair sent both ways is a friendship. */
    private val requests = HashSet<Pair<Int, Int>>()

    @JvmStatic
    @Synchronized
    fun areFriends(a: Int, b: Int) = (a to b) in requests && (b to a) in requests

    @Synchronized
    fun friendsOf(user: Int) = requests.filter { it.first == user && areFriends(user, it.second) }.map { it.second }

    init {
        fun method(name: String, handler: (ApiServer.Call) -> Any) =
            ApiServer.register(name) { call -> synchronized(this) { handler(call) } }

        method("friends.add") { call ->
            val other = call.int("user_id")
            if (other == call.userId) throw ApiServer.Error(174, "Cannot add user himself as friend")
            requests.add(call.userId to other)
            // 1 a request sent, 2 a request approved (now friends)
            if (areFriends(call.userId, other)) 2 else 1
        }
        method("friends.delete") { call ->
            val other = call.int("user_id")
            val wereFriends = areFriends(call.userId, other)
            if (!requests.remove(call.userId to other)) throw ApiServer.Error(15, "Access denied: user $other is no friend")
            if (wereFriends) requests.remove(other to call.userId)
            JSONObject().put("success", 1).put("friend_deleted", if (wereFriends) 1 else 0)
        }
    }
}
