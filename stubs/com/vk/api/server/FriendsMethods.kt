package com.vk.api.server

import org.json.JSONObject

/**
 * Stands in for the API server's friends methods over People's requests and friendships: an add from one user is a
 * request until the other adds back (friends.add, with the adder's friends to recommend if asked); a delete ends a
 * friendship or takes back a request, and is refused (code 15) where there is neither; friends.get, getRequests (with
 * suggestions: the friends' friends) and deleteAllRequests (all seen).
 */
internal object FriendsMethods {

    @JvmStatic
    fun areFriends(a: Int, b: Int) = synchronized(People) { People.areFriends(a, b) }

    fun friendsOf(user: Int) = synchronized(People) { People.friendsOf(user) }

    init {
        People.method("friends.get") { call -> People.list(People.friendsOf(call.optInt("user_id") ?: call.userId).map { People.user(it, call.userId) }) }
        People.method("friends.add") { call ->
            val me = call.userId
            val uid = call.int("user_id")
            if (uid == me) throw ApiServer.Error(174, "Cannot add user himself as friend")
            // 1 a request sent, 2 a request approved (now friends)
            val status = when {
                People.areFriends(me, uid) -> throw ApiServer.Error(242, "Already friends")
                People.requests.remove(Pair(uid, me)) != null -> {
                    People.friendships.add(Pair(minOf(me, uid), maxOf(me, uid)))
                    2
                }
                else -> {
                    People.requests[Pair(me, uid)] = false
                    1
                }
            }
            // With need_recommendations, the user's friends whom the caller has not befriended come too.
            if (call.optInt("need_recommendations") != 1) status
            else JSONObject().put("status", status).put("recommendations",
                People.list(People.friendsOf(uid).filter { it != me && People.friendStatus(me, it) == 0 }.map { People.user(it, me) }))
        }
        People.method("friends.delete") { call ->
            val me = call.userId
            val other = call.int("user_id")
            val wereFriends = People.friendships.remove(Pair(minOf(me, other), maxOf(me, other)))
            if (wereFriends) People.requests[Pair(other, me)] = true
            else if (People.requests.remove(Pair(me, other)) == null) throw ApiServer.Error(15, "Access denied: user $other is no friend")
            JSONObject().put("success", 1).put("friend_deleted", if (wereFriends) 1 else 0)
        }
        // The requests received, newest first, with whether each was seen; with need_suggestions, the friends of the
        // user's friends who are neither friends nor asked.
        People.method("friends.getRequests") { call ->
            val me = call.userId
            val received = People.requests.filterKeys { it.second == me }.entries.reversed()
                .map { People.user(it.key.first, me).put("viewed", it.value) }
            val response = People.list(received)
            if (call.optInt("need_suggestions") == 1) {
                val suggested = People.friendsOf(me).flatMap { People.friendsOf(it) }.distinct()
                    .filter { it != me && People.friendStatus(me, it) == 0 }
                response.put("suggestions", People.list(suggested.map { People.user(it, me) }))
            }
            response
        }
        People.method("friends.deleteAllRequests") { call ->
            People.requests.keys.filter { it.second == call.userId }.forEach { People.requests[it] = true }
            1
        }
    }
}
