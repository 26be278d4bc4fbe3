package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's communities: groups.create (the creator its admin and first member), getById (as
 * the caller sees a community: their member status, its members count), join (a closed one takes a request, status
 * 4; not_sure gives 2), leave (refused, code 15, for one not in it), getMembers, over one store shared by all users.
 */
internal object GroupsMethods {
    /** Community id -> its name and type (0 group, 1 event, 2 page), whether closed, its admin, its app (id, title). */
    val groups = LinkedHashMap<Int, JSONObject>()
    /** Community id -> user id -> member status (1 member, 2 unsure, 4 request sent). */
    val members = HashMap<Int, LinkedHashMap<Int, Int>>()

    private fun group(call: ApiServer.Call) = call.int("group_id").let { if (it in groups) it else throw ApiServer.Error(100, "Invalid group id") }

    /** Community [gid] as [viewer] sees it; a request sent makes no member. */
    fun community(gid: Int, viewer: Int): JSONObject {
        val g = groups.getValue(gid)
        val statuses = members[gid] ?: emptyMap<Int, Int>()
        return JSONObject(g.toString()).put("id", gid).put("member_status", statuses[viewer] ?: 0)
            .put("is_member", if (statuses[viewer] == 1) 1 else 0).put("members_count", statuses.values.count { it == 1 || it == 2 })
            .put("admin_level", if (g.getInt("admin_id") == viewer) 3 else 0)
    }

    init {
        People.method("groups.create") { call ->
            val gid = groups.size + 1
            groups[gid] = JSONObject().put("name", call.string("title")).put("type", call.optInt("type") ?: 0)
                .put("is_closed", call.optInt("is_closed") ?: 0).put("admin_id", call.userId)
                .put("app_id", call.optInt("app_id") ?: 0).put("app_title", call.optString("app_title") ?: "")
            members[gid] = linkedMapOf(call.userId to 1)
            community(gid, call.userId)
        }
        // Each id in group_ids must be a number naming a stored community, else error 100 is
        // thrown; VK's groups.getById also takes a community's short name there.
        People.method("groups.getById") { call ->
            JSONArray(call.string("group_ids").split(',').map { it.trim().toIntOrNull()?.takeIf { id -> id in groups }
                ?: throw ApiServer.Error(100, "Invalid group id") }.map { community(it, call.userId) })
        }
        People.method("groups.join") { call ->
            val gid = group(call)
            members.getValue(gid)[call.userId] = when {
                groups.getValue(gid).getInt("is_closed") == 1 -> 4
                call.optInt("not_sure") == 1 -> 2
                else -> 1
            }
            1
        }
        People.method("groups.leave") { call ->
            members.getValue(group(call)).remove(call.userId) ?: throw ApiServer.Error(15, "Access denied: not a member")
            1
        }
        People.method("groups.getMembers") { call ->
            People.list(members.getValue(group(call)).filterValues { it == 1 || it == 2 }.keys.map { People.user(it, call.userId) })
        }
    }
}
