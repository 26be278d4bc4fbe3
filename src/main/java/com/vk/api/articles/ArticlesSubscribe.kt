/*
 * One class for both calls: the flag picks the method name, and the answer is true only when
 * response is the integer 1; a non-integer response throws.
 */
package com.vk.api.articles

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** articles.subscribe or articles.unsubscribe: the user follows the articles of author [ownerId], or stops. */
class ArticlesSubscribe(ownerId: Int, subscribe: Boolean) : ApiRequest<Boolean>(if (subscribe) "articles.subscribe" else "articles.unsubscribe") {
    init {
        param("owner_id", ownerId)
    }

    override fun parseResponse(json: JSONObject) = json.getInt("response") == 1
}
