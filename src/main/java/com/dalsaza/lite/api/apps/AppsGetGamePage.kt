/*
 * Loads a game's page: the server's answer supplies only the app title, while the requests to play
 * come from the provider, read with the same app id that was sent as app_id.
 */
package com.dalsaza.lite.api.apps

import android.util.SparseArray
import com.dalsaza.lite.UserProfile
import com.vk.api.base.ApiRequest
import com.vk.dto.games.GameRequest
import org.json.JSONObject

/** apps.getGamePage: a game's page, its title from the server and the requests to play it from [provider] (kept on the device). */
class AppsGetGamePage(private val appId: Int, private val provider: RequestsProvider) : ApiRequest<AppsGetGamePage.Response>("apps.getGamePage") {

    /** Gives the requests of a game kept on the device, putting their senders' profiles by id. */
    interface RequestsProvider {
        fun load(pageId: Int, profiles: SparseArray<UserProfile>): ArrayList<GameRequest>
    }

    class Response(val title: String, val requests: List<GameRequest>, val profiles: SparseArray<UserProfile>)

    init {
        param("app_id", appId)
    }

    override fun parseResponse(json: JSONObject): Response {
        // The provider fills this as it reads the requests, and the Response then carries it so
        // the screen can look up each sender by id.
        val profiles = SparseArray<UserProfile>()
        return Response(json.getJSONObject("response").getJSONObject("app").optString("title"), provider.load(appId, profiles), profiles)
    }
}
