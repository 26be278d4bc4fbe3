package com.vk.api.newsfeed

import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.TagsSuggestions
import org.json.JSONArray
import org.json.JSONObject

/**
 * newsfeed.get: a page of the news feed, [count] posts from [startFrom] (null: the newest; the first page also
 * holds the tags of the user waiting for confirmation), with the users and communities that wrote them; the
 * answer's next_from is where the next page starts.
 */
class NewsfeedGet(startFrom: String?, count: Int) : ApiRequest<NewsfeedGet.Response>("newsfeed.get") {

    class Response(val items: List<NewsEntry>, val nextFrom: String?)

    init {
        param("filters", "post")
        param("count", count)
        if (!startFrom.isNullOrEmpty()) param("start_from", startFrom)
    }

    override fun parseResponse(json: JSONObject): Response {
        val r = json.getJSONObject("response")
        val owners = HashMap<Int, Owner>()
        r.optJSONArray("profiles")?.let { a ->
            for (i in 0 until a.length()) a.getJSONObject(i).let {
                owners[it.getInt("id")] = Owner(it.getInt("id"), (it.optString("first_name") + " " + it.optString("last_name")).trim(), it.optString("photo_100", null))
            }
        }
        r.optJSONArray("groups")?.let { a ->
            for (i in 0 until a.length()) a.getJSONObject(i).let {
                owners[-it.getInt("id")] = Owner(-it.getInt("id"), it.optString("name"), it.optString("photo_100", null))
            }
        }
        val items = r.optJSONArray("items") ?: JSONArray()
        val entries = (0 until items.length()).map { i ->
            val item = items.getJSONObject(i)
            if (item.optString("type") == "tags_suggestions") {
                TagsSuggestions(item.getInt("owner_id"), item.getInt("photo_id"), item.getInt("tag_id"), owners[item.optInt("placer_id")]?.name)
            } else {
                parsePost(item, owners)
            }
        }
        return Response(entries, r.optString("next_from", "").ifEmpty { null })
    }

    companion object {
        /** A post of the API ("source_id" or "owner_id", "post_id" or "id", "date", "text", "copy_history"). */
        @JvmStatic
        fun parsePost(p: JSONObject, owners: Map<Int, Owner>): Post {
            val ownerId = if (p.has("source_id")) p.getInt("source_id") else p.getInt("owner_id")
            val copy = p.optJSONArray("copy_history")?.optJSONObject(0)?.let { parsePost(it, owners) }
            return Post(owners[ownerId] ?: Owner(ownerId), if (p.has("post_id")) p.getInt("post_id") else p.getInt("id"),
                p.optInt("date"), p.optString("text"), copy)
        }
    }
}
