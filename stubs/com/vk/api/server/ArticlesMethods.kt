package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's articles methods over one in-memory store of articles and subscriptions:
 * articles.save (an article of the caller, or of a community it names; a blank title is refused), articles.getOwnerPublished (an author's
 * articles, newest first, a page of "count" from "offset", and whether the caller follows the author; an author
 * id of 0 is refused) and articles.subscribe / unsubscribe.
 */
internal object ArticlesMethods {

    private class Article(val id: Int, val ownerId: Int, val title: String, val subtitle: String)

    private val articles = ArrayList<Article>()
    /** (follower, author) */
    private val subscriptions = HashSet<Pair<Int, Int>>()

    private fun owner(call: ApiServer.Call) = call.optInt("owner_id")?.takeIf { it != 0 }
        ?: throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: owner_id is undefined")

    init {
        fun method(name: String, handler: (ApiServer.Call) -> Any) =
            ApiServer.register(name) { call -> synchronized(this) { handler(call) } }

        method("articles.save") { call ->
            val a = Article(articles.size + 1, call.optInt("owner_id") ?: call.userId, call.string("title").ifBlank { throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: title is empty") }, call.optString("subtitle") ?: "")
            articles.add(a)
            JSONObject().put("id", a.id).put("owner_id", a.ownerId)
        }
        method("articles.getOwnerPublished") { call ->
            val owner = owner(call)
            val own = articles.filter { it.ownerId == owner }.reversed()
            val items = JSONArray()
            own.drop(call.optInt("offset") ?: 0).take(call.optInt("count") ?: 20).forEach {
                items.put(JSONObject().put("id", it.id).put("owner_id", it.ownerId).put("title", it.title).put("subtitle", it.subtitle)
                    .put("url", ApiServer.host() + "/@" + it.ownerId + "-" + it.id))
            }
            JSONObject().put("count", own.size).put("items", items).put("is_subscribed", if ((call.userId to owner) in subscriptions) 1 else 0)
        }
        method("articles.subscribe") { call -> if (subscriptions.add(call.userId to owner(call))) 1 else 0 }
        method("articles.unsubscribe") { call -> if (subscriptions.remove(call.userId to owner(call))) 1 else 0 }
    }
}
