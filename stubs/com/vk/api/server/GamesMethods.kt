/*
 * Events and news subscriptions are kept only in memory under this object's lock. Players' friends
 * are read through FriendsMethods, so People's lock is taken inside this one.
 */
package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's games methods over a store of what players report: games.addEvent (a level or a
 * score reached, an achievement earned, a game started; it marks the games section of the player's friends as
 * changed in their menu), games.getFeed (the events of the caller and friends, newest first, of one game or all),
 * games.getCard (a game's screenshots, whether the caller gets its news, the best level or score of the caller and
 * friends, highest first), games.subscribeNews and unsubscribeNews (refused, code 15, where not subscribed). The
 * games themselves are the server's own data: two, one played by levels and one by score.
 */
internal object GamesMethods {

    private class Game(val id: Int, val title: String, val byLevel: Boolean, val screenshots: Int)

    private class Event(val userId: Int, val appId: Int, val type: String, val value: Int, val achievement: String?, val date: Int)

    private val games = listOf(Game(101, "Space Farm", true, 3), Game(102, "Word Towers", false, 2))
    private val events = ArrayList<Event>()
    /** (user, game) of each subscription to a game's news. */
    private val subscribed = HashSet<Pair<Int, Int>>()

    private fun game(call: ApiServer.Call) = call.int("app_id").let { id -> games.firstOrNull { it.id == id } }
        ?: throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: no game ${call.int("app_id")}")

    private fun link(path: String) = ApiServer.host() + "/games/" + path

    private fun profile(id: Int) = People.profile(id)

    init {
        fun method(name: String, handler: (ApiServer.Call) -> Any) =
            ApiServer.register(name) { call -> synchronized(this) { handler(call) } }

        method("games.addEvent") { call ->
            val game = game(call)
            val type = call.string("type")
            if (type !in setOf("install", "level", "score", "achievement")) throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: type")
            events.add(Event(call.userId, game.id, type, call.optInt("value") ?: 0, call.optString("achievement"), (System.currentTimeMillis() / 1000).toInt()))
            (FriendsMethods.friendsOf(call.userId) + call.userId).forEach { FeedMethods.changed(it, "games") }
            1
        }
        method("games.getFeed") { call ->
            val players = FriendsMethods.friendsOf(call.userId) + call.userId
            val appId = call.optInt("app_id")
            val feed = events.filter { it.userId in players && (appId == null || it.appId == appId) }.reversed()
            val items = JSONArray()
            feed.forEach { e ->
                val item = JSONObject().put("type", e.type).put("user_id", e.userId).put("app_id", e.appId).put("date", e.date)
                when (e.type) {
                    "level" -> item.put("level", e.value)
                    "score" -> item.put("score", e.value)
                    "achievement" -> item.put("achievement", e.achievement)
                }
                items.put(item)
            }
            val profiles = JSONArray()
            feed.map { it.userId }.distinct().forEach { profiles.put(profile(it)) }
            val apps = JSONArray()
            games.filter { g -> feed.any { it.appId == g.id } }.forEach { g ->
                apps.put(JSONObject().put("id", g.id).put("title", g.title).put("icon_75", link("${g.id}/icon.png")))
            }
            JSONObject().put("count", items.length()).put("items", items).put("profiles", profiles).put("apps", apps)
        }
        method("games.getCard") { call ->
            val game = game(call)
            val players = FriendsMethods.friendsOf(call.userId) + call.userId
            val best = events.filter { it.appId == game.id && it.userId in players && it.type == (if (game.byLevel) "level" else "score") }
                .groupBy { it.userId }.mapValues { (_, list) -> list.maxOf { it.value } }.entries.sortedByDescending { it.value }
            val leaderboard = JSONArray()
            best.forEach { (user, value) -> leaderboard.put(JSONObject().put("user_id", user).put(if (game.byLevel) "level" else "score", value)) }
            val screenshots = JSONArray()
            // Screenshots are made up: a fixed count per game, each 640×360 at a link on this
            // server.
            for (i in 1..game.screenshots) {
                screenshots.put(JSONObject().put("id", i).put("owner_id", -game.id).put("sizes",
                    JSONArray().put(JSONObject().put("url", link("${game.id}/$i.png")).put("width", 640).put("height", 360).put("type", "x"))))
            }
            val profiles = JSONArray()
            best.forEach { profiles.put(profile(it.key)) }
            JSONObject().put("screenshots", screenshots).put("is_subscribed", if ((call.userId to game.id) in subscribed) 1 else 0)
                .put("leaderboard", leaderboard).put("profiles", profiles)
        }
        method("games.subscribeNews") { call ->
            subscribed.add(call.userId to game(call).id)
            1
        }
        method("games.unsubscribeNews") { call ->
            if (!subscribed.remove(call.userId to game(call).id)) throw ApiServer.Error(15, "Access denied: not subscribed")
            1
        }
    }
}
