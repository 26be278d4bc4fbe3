/*
 * Builds games.getCard for one app and assembles a Card from the screenshots, the subscription
 * flag, and leaderboard rows joined with profile data.
 */
package com.vk.api.games

import com.vk.api.base.ApiRequest
import com.vk.dto.games.GameLeaderboard
import com.vk.dto.photo.Photo
import org.json.JSONObject

/** A game's card: its screenshots, whether the user gets its news, and the best of the user and friends in it. */
class GamesGetCard(appId: Int) : ApiRequest<GamesGetCard.Card>("games.getCard") {

    class Card(@JvmField val screenshots: ArrayList<Photo>, @JvmField val subscribed: Boolean, @JvmField val leaderboard: List<GameLeaderboard>)

    init {
        param("app_id", appId)
    }

    override fun parseResponse(json: JSONObject): Card {
        val response = json.getJSONObject("response")
        val users = HashMap<Int, GameLeaderboard.User>()
        // Profiles are indexed by id first so each leaderboard row can find its user. A row whose
        // user_id has no profile gets null; with duplicate ids, the later profile wins.
        response.optJSONArray("profiles")?.let { for (i in 0 until it.length()) it.getJSONObject(i).let { p -> users[p.getInt("id")] = GameLeaderboard.User(p) } }
        val shots = response.getJSONArray("screenshots")
        val places = response.getJSONArray("leaderboard")
        // Only an is_subscribed of exactly 1 counts, so absent or 0 gives false. Parsing throws
        // unless both screenshots and leaderboard exist.
        return Card(ArrayList(List(shots.length()) { Photo(shots.getJSONObject(it)) }), response.optInt("is_subscribed") == 1,
            List(places.length()) { places.getJSONObject(it).let { p -> GameLeaderboard(p, users[p.getInt("user_id")]) } })
    }
}
