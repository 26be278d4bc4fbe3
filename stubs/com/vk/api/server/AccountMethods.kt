package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's notification settings (account.getPushSettings, setPushSettings, setSilenceMode)
 * over each user's chosen settings; a kind not set yet has its first option.
 */
internal object AccountMethods {

    /** The kinds of notification: id -> title and the settings it may take. */
    private val kinds = linkedMapOf(
        "msg" to ("Private messages" to listOf("on", "no_text", "off")),
        "friend" to ("Friend requests" to listOf("on", "off")),
        "comment" to ("Comments" to listOf("on", "fr_of_fr", "off")),
        "like" to ("Likes" to listOf("on", "fr_of_fr", "off")))

    private val settings = HashMap<Int, HashMap<String, String>>()
    /** User -> do not disturb until (unix seconds); -1: until turned off. */
    private val silentUntil = HashMap<Int, Long>()

    private fun method(name: String, handler: (ApiServer.Call) -> Any) =
        ApiServer.register(name) { call -> synchronized(this) { handler(call) } }

    init {
        method("account.getPushSettings") { call ->
            val until = silentUntil[call.userId] ?: 0
            val silent = until == -1L || until > System.currentTimeMillis() / 1000
            val items = JSONArray().put(JSONObject().put("id", "do_not_disturb").put("type", "do_not_disturb")
                .put("title", "Do not disturb").put("value", if (silent) "on" else "off"))
            val chosen = settings[call.userId].orEmpty()
            for ((id, kind) in kinds) {
                items.put(JSONObject().put("id", id).put("title", kind.first).put("value", chosen[id] ?: kind.second[0])
                    .put("options", JSONArray(kind.second)))
            }
            JSONObject().put("count", items.length()).put("items", items)
        }
        method("account.setPushSettings") { call ->
            val key = call.string("key")
            val options = kinds[key]?.second ?: throw ApiServer.Error(100, "Unknown key: $key")
            val value = call.string("value")
            if (value !in options) throw ApiServer.Error(100, "$key takes one of $options")
            settings.getOrPut(call.userId) { HashMap() }[key] = value
            1
        }
        method("account.setSilenceMode") { call ->
            val time = call.int("time")
            silentUntil[call.userId] = if (time < 0) -1L else System.currentTimeMillis() / 1000 + time
            1
        }
    }
}
