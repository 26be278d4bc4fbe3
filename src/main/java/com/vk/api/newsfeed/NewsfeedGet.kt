/*
 * Fetches one news feed page and turns its JSON into NewsEntry objects. parsePage drives the
 * parse: it indexes the authors with parseOwners, then turns each item into a TagsSuggestions
 * entry or a Post. Posts are built by parsePost, which uses parseComment and parseAttachments. The
 * parsers are static and take plain JSON, so they work without a request instance.
 */
package com.vk.api.newsfeed

import com.dalsaza.lite.NewsComment
import com.dalsaza.lite.attachments.AlbumAttachment
import com.dalsaza.lite.attachments.DocumentAttachment
import com.dalsaza.lite.attachments.GeoAttachment
import com.dalsaza.lite.attachments.PhotoAttachment
import com.dalsaza.lite.attachments.PollAttachment
import com.dalsaza.lite.attachments.SnippetAttachment
import com.dalsaza.lite.attachments.StickerAttachment
import com.dalsaza.lite.attachments.VideoAttachment
import com.vk.api.base.ApiRequest
import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.TagsSuggestions
import com.vk.dto.photo.Photo
import com.vk.dto.polls.Poll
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
        /**
         * Only posts are requested.
         */
        param("filters", "post")
        param("count", count)
        /**
         * parsePage gives null for a missing cursor, so passing that cursor back leaves start_from
         * out again.
         */
        if (!startFrom.isNullOrEmpty()) param("start_from", startFrom)
    }

    /**
     * The answer's "response" must be an object; parsePage reads everything else from it.
     */
    override fun parseResponse(json: JSONObject) = parsePage(json.getJSONObject("response"))

    companion object {
        /** A page of entries ("items") with their "profiles" and "groups", and its "next_from". */
        @JvmStatic
        fun parsePage(r: JSONObject): Response {
            val owners = parseOwners(r)
            // A missing items array is treated as empty, which gives a page with no entries.
            val items = r.optJSONArray("items") ?: JSONArray()
            val entries = (0 until items.length()).map { i ->
                val item = items.getJSONObject(i)
                if (item.optString("type") == "tags_suggestions") {
                    // The placer's name comes from this answer's owners, and it is null when no
                    // owner matches placer_id.
                    TagsSuggestions(item.getInt("owner_id"), item.getInt("photo_id"), item.getInt("tag_id"), owners[item.optInt("placer_id")]?.name)
                } else {
                    parsePost(item, owners)
                }
            }
            // Absent and empty next_from both become null.
            return Response(entries, r.optString("next_from", "").ifEmpty { null })
        }

        /** The users and communities of an answer, by owner id (a community's is negative). */
        @JvmStatic
        fun parseOwners(r: JSONObject): Map<Int, Owner> {
            // Built once per answer and shared by every post, repost and tag entry in it.
            val owners = HashMap<Int, Owner>()
            r.optJSONArray("profiles")?.let { a ->
                for (i in 0 until a.length()) a.getJSONObject(i).let {
                    // The name parts are joined and trimmed, so a profile with only the first name
                    // "Ann" gives "Ann", not "Ann ".
                    owners[it.getInt("id")] = Owner(it.getInt("id"), (it.optString("first_name") + " " + it.optString("last_name")).trim(),
                        it.optString("photo_100", null), it.optInt("verified") == 1)
                }
            }
            r.optJSONArray("groups")?.let { a ->
                for (i in 0 until a.length()) a.getJSONObject(i).let {
                    // Communities are stored under the negated id, so group 42 goes under -42,
                    // apart from the users' positive ids.
                    owners[-it.getInt("id")] = Owner(-it.getInt("id"), it.optString("name"), it.optString("photo_100", null), it.optInt("verified") == 1)
                }
            }
            return owners
        }

        /**
         * A post of the API ("source_id" or "owner_id", "post_id" or "id", "date", "text", "attachments", "copy_history"),
         * with its likes, comments and reposts counts and the comments shown under it ("activity").
         */
        @JvmStatic
        fun parsePost(p: JSONObject, owners: Map<Int, Owner>): Post {
            // source_id is read first, then owner_id; a post with neither throws.
            val ownerId = if (p.has("source_id")) p.getInt("source_id") else p.getInt("owner_id")
            // Only the first repost source is parsed. It is parsed recursively with the same
            // owners, so a chain of reposts becomes nested copies.
            val copy = p.optJSONArray("copy_history")?.optJSONObject(0)?.let { parsePost(it, owners) }
            // An author missing from owners still gets an Owner built from the bare id, so the
            // post is kept. post_id is preferred over id.
            val post = Post(owners[ownerId] ?: Owner(ownerId), if (p.has("post_id")) p.getInt("post_id") else p.getInt("id"),
                p.optInt("date"), p.optString("text"), copy, attachments = parseAttachments(p.optJSONArray("attachments")))
            // Missing counters default to 0.
            post.likes = p.optJSONObject("likes")?.optInt("count") ?: 0
            post.comments = p.optJSONObject("comments")?.optInt("count") ?: 0
            post.reposts = p.optJSONObject("reposts")?.optInt("count") ?: 0
            // activity is assigned only when comments are present; otherwise it keeps the value
            // the Post constructor gave it.
            p.optJSONObject("activity")?.optJSONArray("comments")?.let { a ->
                post.activity = Post.InlineComments((0 until a.length()).map { parseComment(a.getJSONObject(it)) })
            }
            return post
        }

        /** A comment of the API: "id", "from_id", "text", "attachments", "thread" (its replies' count), "can_edit". */
        @JvmStatic
        fun parseComment(c: JSONObject) = NewsComment(c.getInt("id"), c.optInt("from_id"), c.optString("text"),
            c.optJSONObject("thread")?.optInt("count") ?: 0, editable = c.optInt("can_edit") == 1).also {
            // thread.count defaults to 0 and editable holds only when can_edit is 1. Attachments
            // are assigned after construction, using the same parser posts use.
            it.attachments = parseAttachments(c.optJSONArray("attachments"))
        }

        /** The attachments of a post or comment that the app shows; the others are left out. */
        @JvmStatic
        fun parseAttachments(a: JSONArray?): List<Attachment> = (0 until (a?.length() ?: 0)).mapNotNull { i ->
            val att = a!!.optJSONObject(i) ?: return@mapNotNull null
            // The !! cannot fire, because a null array makes the range 0 until 0 and the lambda
            // never runs; elements that are not objects are skipped. The type string also names
            // the payload key, as in {"type":"photo","photo":{...}}, and a missing payload drops
            // the attachment.
            val o = att.optJSONObject(att.optString("type")) ?: return@mapNotNull null
            // Fallbacks by type: a missing album thumb becomes an empty object so a Photo is still
            // built. A sticker takes the URL of the last entry in images, or null when there are
            // none. A doc takes the first preview size's src, or null if any level is missing.
            // Missing geo coordinates give 0.0 and a missing place gives an empty title and
            // address. Any other type yields null, which mapNotNull drops.
            when (att.optString("type")) {
                "photo" -> PhotoAttachment(Photo(o))
                "album" -> AlbumAttachment(o.optInt("owner_id"), o.optInt("id"), o.optString("title"), o.optInt("size"),
                    Photo(o.optJSONObject("thumb") ?: JSONObject()))
                "link" -> SnippetAttachment(SnippetAttachment.Link(o.optString("url")), o.optString("title"), o.optString("caption"),
                    o.optString("description"), o.optJSONObject("photo")?.let { Photo(it) }).also {
                    // With no button, the title and URL both stay null.
                    it.buttonText = o.optJSONObject("button")?.optString("title")
                    it.buttonUrl = o.optJSONObject("button")?.optJSONObject("action")?.optString("url")
                    // optBoolean gives false when is_favorite is absent.
                    it.isFave = o.optBoolean("is_favorite")
                }
                "sticker" -> StickerAttachment(o.optInt("sticker_id"), o.optJSONArray("images")?.let { im ->
                    im.optJSONObject(im.length() - 1)?.optString("url") })
                "video" -> VideoAttachment(VideoFile(o))
                "doc" -> DocumentAttachment(o.optInt("owner_id"), o.optInt("id"), o.optString("title"), o.optString("ext"),
                    o.optString("url"), o.optJSONObject("preview")?.optJSONObject("photo")?.optJSONArray("sizes")?.optJSONObject(0)?.optString("src"))
                "poll" -> PollAttachment(Poll(o))
                "geo" -> GeoAttachment(o.optJSONObject("coordinates")?.optDouble("latitude") ?: 0.0, o.optJSONObject("coordinates")?.optDouble("longitude") ?: 0.0,
                    o.optJSONObject("place")?.optString("title") ?: "", o.optJSONObject("place")?.optString("address") ?: "")
                else -> null
            }
        }
    }
}
