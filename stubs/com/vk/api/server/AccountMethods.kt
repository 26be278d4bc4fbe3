package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Stands in for the API server's account.* methods: the notification settings (getPushSettings, setPushSettings,
 * setSilenceMode: the account's do not disturb, or with peer_id one conversation's mute, which the conversation gives
 * back as its push_settings) over each user's chosen settings, a kind not set yet having its first option; the user's
 * own name and phone (saveProfileInfo) and the users among a phone's contacts (searchContacts), over People.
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
    /** "user:peer" -> that conversation's notifications off until (unix seconds); -1: until turned on. */
    internal val mutedUntil = ConcurrentHashMap<String, Long>()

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
            val until = if (time < 0) -1L else System.currentTimeMillis() / 1000 + time
            val peer = call.optInt("peer_id")
            if (peer != null) mutedUntil["${call.userId}:$peer"] = until else silentUntil[call.userId] = until
            1
        }
        People.method("account.saveProfileInfo") { call ->
            val user = People.users.getOrPut(call.userId) { JSONObject().put("first_name", "").put("last_name", "") }
            call.optString("first_name")?.let { user.put("first_name", it) }
            call.optString("last_name")?.let { user.put("last_name", it) }
            call.optString("phone")?.let { user.put("phone", it.filter(Char::isDigit)) }
            JSONObject().put("changed", 1)
        }
        // The users whose phone is among the contacts given, by id, paged by next_from (the offset).
        People.method("account.searchContacts") { call ->
            val phones = call.string("contacts").split(',').map { it.filter(Char::isDigit) }.filter { it.isNotEmpty() }.toSet()
            val found = People.users.filter { (id, u) -> id != call.userId && u.optString("phone") in phones }.keys.toList()
            val from = call.optString("next_from")?.toIntOrNull() ?: 0
            val count = call.optInt("count") ?: 20
            val page = found.drop(from).take(count).map { People.user(it, call.userId).put("request_sent", Pair(call.userId, it) in People.requests) }
            People.list(page).put("count", found.size).put("next_from", if (from + count < found.size) (from + count).toString() else "")
        }
    }
}
