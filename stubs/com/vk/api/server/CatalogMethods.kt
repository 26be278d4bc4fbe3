/*
 * Every section and search result is built from GroupsMethods' in-memory communities, so only
 * communities added there ever appear, unlike the real catalog.
 */
package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's catalog of communities over GroupsMethods' store: catalog.getSection of "owner<id>"
 * gives a slider of the communities the owner is a member of, then a row for each community; catalog.search gives
 * a row for each community whose name holds the query (case ignored), from "offset".
 */
internal object CatalogMethods {

    /** A block of one link: the community [gid] as [viewer] sees it. */
    private fun link(gid: Int, viewer: Int): JSONObject {
        val g = GroupsMethods.community(gid, viewer)
        val link = JSONObject().put("id", -gid).put("title", g.getString("name")).put("url", "https://vk.com/club$gid")
            .put("subtitle", g.getInt("members_count").let { "$it member" + if (it == 1) "" else "s" }).put("meta", JSONObject().put("content_type", "group"))
        return JSONObject().put("type", "links").put("title", g.getString("name")).put("links", JSONArray().put(link))
    }

    init {
        People.method("catalog.getSection") { call ->
            val section = call.string("section_id")
            val owner = Regex("owner(\\d+)").matchEntire(section)?.groupValues?.get(1)?.toInt()
                ?: throw ApiServer.Error(100, "Invalid section id")
            val blocks = JSONArray()
            val joined = GroupsMethods.groups.keys.filter { GroupsMethods.members[it]?.get(owner) == 1 }
            if (joined.isNotEmpty()) blocks.put(JSONObject().put("type", "slider").put("title", "Communities")
                .put("blocks", JSONArray(joined.map { link(it, call.userId) })))
            GroupsMethods.groups.keys.forEach { blocks.put(link(it, call.userId)) }
            JSONObject().put("id", section).put("blocks", blocks)
        }
        People.method("catalog.search") { call ->
            val q = call.string("q")
            val found = GroupsMethods.groups.filterValues { it.getString("name").contains(q, ignoreCase = true) }.keys
            JSONObject().put("id", "search").put("blocks", JSONArray(found.drop(call.optInt("offset") ?: 0).map { link(it, call.userId) }))
        }
    }
}
