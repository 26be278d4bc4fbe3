/*
 * Builds games.getFeed and joins each feed item with its user and app, looked up in the profiles
 * and apps arrays of the same answer.
 */
package com.vk.api.games

import com.dalsaza.lite.data.ApiApplication
import com.vk.api.base.ApiRequest
import com.vk.dto.games.GameFeedEntry
import org.json.JSONObject

/** What the user and friends did in games (in the game [appId]; 0 for all), newest first. */
class GamesGetFeed(appId: Int) : ApiRequest<MutableList<GameFeedEntry>>("games.getFeed") {
    init {
        // Zero leaves app_id out, so the feed covers all games.
        if (appId != 0) param("app_id", appId)
    }

    override fun parseResponse(json: JSONObject): MutableList<GameFeedEntry> {
        val response = json.getJSONObject("response")
        val users = HashMap<Int, GameFeedEntry.User>()
        // Both lookups are built before the items are read; a later duplicate id overwrites an
        // earlier one.
        response.optJSONArray("profiles")?.let { for (i in 0 until it.length()) GameFeedEntry.User(it.getJSONObject(i)).let { u -> users[u.id] = u } }
        val apps = HashMap<Int, ApiApplication>()
        response.optJSONArray("apps")?.let { for (i in 0 until it.length()) ApiApplication(it.getJSONObject(i)).let { a -> apps[a.id] = a } }
        val items = response.getJSONArray("items")
        return MutableList(items.length()) { i ->
            val item = items.getJSONObject(i)
            // Parsing throws if user_id is missing. app_id is optional: an item without one looks
            // up 0 and gets null unless an app with that id was listed.
            GameFeedEntry(item, users[item.getInt("user_id")], apps[item.optInt("app_id")])
        }
    }
}
