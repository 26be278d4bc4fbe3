/*
 * Picks one of two API methods from the flag at construction; both take the same app_id parameter.
 */
package com.vk.api.games

import com.dalsaza.lite.api.ResultlessAPIRequest

/** Subscribes the user to the news of the game [appId], or with [subscribe] false unsubscribes. */
class GamesSubscribeNews(appId: Int, subscribe: Boolean) :
    ResultlessAPIRequest(if (subscribe) "games.subscribeNews" else "games.unsubscribeNews") {
    init {
        param("app_id", appId)
    }
}
