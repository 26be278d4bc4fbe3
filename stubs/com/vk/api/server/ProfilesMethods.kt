package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's people and communities: who the users are (each names itself with
 * account.saveProfileInfo), the friend requests and friendships between them, the communities they create and join.
 * UsersMethods, FriendsMethods and GroupsMethods answer over it.
 */
internal object People {
    /** User id -> first_name, last_name and phone. */
    val users = LinkedHashMap<Int, JSONObject>()
    /** Friend requests: from -> to, with whether the receiver has seen it. */
    val requests = LinkedHashMap<Pair<Int, Int>, Boolean>()
    val friendships = HashSet<Pair<Int, Int>>()

    fun method(name: String, handler: (ApiServer.Call) -> Any) =
        ApiServer.register(name) { call -> synchronized(People) { handler(call) } }

    fun areFriends(a: Int, b: Int) = Pair(minOf(a, b), maxOf(a, b)) in friendships

    fun friendsOf(uid: Int) = users.keys.filter { it != uid && areFriends(uid, it) }

    /** 0 none, 1 request sent, 2 request received, 3 friends: as [viewer] sees [uid]. */
    fun friendStatus(viewer: Int, uid: Int) = when {
        areFriends(viewer, uid) -> 3
        Pair(viewer, uid) in requests -> 1
        Pair(uid, viewer) in requests -> 2
        else -> 0
    }

    /** The user as [viewer] sees them: id, names and friend status. */
    fun user(uid: Int, viewer: Int): JSONObject {
        val user = users[uid] ?: throw ApiServer.Error(113, "Invalid user id: $uid")
        return JSONObject().put("id", uid).put("first_name", user.getString("first_name")).put("last_name", user.getString("last_name"))
            .put("friend_status", friendStatus(viewer, uid))
    }

    fun list(items: List<JSONObject>) = JSONObject().put("count", items.size).put("items", JSONArray(items))
}

internal object UsersMethods {
    init {
        People.method("users.get") { call ->
            JSONArray((call.optString("user_ids") ?: call.userId.toString()).split(',').map { People.user(it.trim().toInt(), call.userId) })
        }
    }
}

internal object FriendsMethods {
    init {
        People.method("friends.get") { call -> People.list(People.friendsOf(call.optInt("user_id") ?: call.userId).map { People.user(it, call.userId) }) }
        // Accepts the user's request, or sends one: 2 friends now, 1 request sent.
        People.method("friends.add") { call ->
            val me = call.userId
            val uid = call.int("user_id")
            People.user(uid, me)
            when {
                People.areFriends(me, uid) -> throw ApiServer.Error(242, "Already friends")
                People.requests.remove(Pair(uid, me)) != null -> {
                    People.friendships.add(Pair(minOf(me, uid), maxOf(me, uid)))
                    2
                }
                else -> {
                    People.requests[Pair(me, uid)] = false
                    1
                }
            }.let { status ->
                // With need_recommendations, the user's friends whom the caller has not befriended come too.
                if (call.optInt("need_recommendations") != 1) status
                else JSONObject().put("status", status).put("recommendations",
                    People.list(People.friendsOf(uid).filter { it != me && People.friendStatus(me, it) == 0 }.map { People.user(it, me) }))
            }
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
