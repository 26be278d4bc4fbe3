package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's people and communities: who the users are (each names itself with
 * account.saveProfileInfo), the friend requests and friendships between them, the communities they create and join.
 * UsersMethods and FriendsMethods answer over it.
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

    fun friendsOf(uid: Int) = friendships.mapNotNull { if (it.first == uid) it.second else if (it.second == uid) it.first else null }

    /** 0 none, 1 request sent, 2 request received, 3 friends: as [viewer] sees [uid]. */
    fun friendStatus(viewer: Int, uid: Int) = when {
        areFriends(viewer, uid) -> 3
        Pair(viewer, uid) in requests -> 1
        Pair(uid, viewer) in requests -> 2
        else -> 0
    }

    /** The user as [viewer] sees them: id, names and friend status. */
    fun user(uid: Int, viewer: Int): JSONObject {
        // A user who never named themselves has empty names.
        val user = users[uid] ?: JSONObject().put("first_name", "").put("last_name", "")
        return JSONObject().put("id", uid).put("first_name", user.getString("first_name")).put("last_name", user.getString("last_name"))
            .put("friend_status", friendStatus(viewer, uid))
    }

    /** A user as the other answers name them: the saved names; "id<N>" for one who never saved any. */
    fun profile(uid: Int): JSONObject = synchronized(People) {
        val user = users[uid]
        JSONObject().put("id", uid).put("first_name", user?.getString("first_name") ?: "id$uid").put("last_name", user?.getString("last_name") ?: "")
    }

    /** A community as the other answers name it: its title; "club<N>" for one never made. */
    fun community(gid: Int): JSONObject = synchronized(People) { JSONObject().put("id", gid).put("name", GroupsMethods.groups[gid]?.getString("name") ?: "club$gid") }

    fun list(items: List<JSONObject>) = JSONObject().put("count", items.size).put("items", JSONArray(items))
}

internal object UsersMethods {
    init {
        // Here users.get always adds friend_status and reads user_ids as numbers only, whereas the
        // VK API gives friend_status only when "fields" asks for it and also takes screen names.
        People.method("users.get") { call ->
            JSONArray((call.optString("user_ids") ?: call.userId.toString()).split(',').map { People.user(it.trim().toInt(), call.userId) })
        }
    }
}
