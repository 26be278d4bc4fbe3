/*
 * Calls messages.getHistoryAttachments through the engine's API manager and turns each item's
 * attachment into a link, audio or video attach.
 */
package com.vk.im.ui.components.attaches_history.attaches

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.HistoryAttach
import org.json.JSONObject

/** A page of a dialog's attaches of one kind (messages.getHistoryAttachments: link, audio or video), newest first. */
internal class HistoryAttachesGetCmd(
    private val dialogId: Int,
    private val mediaType: String,
    private val offset: Int,
    private val count: Int
) : BaseImEngineCmd<List<HistoryAttach>>() {

    override fun onExecute(env: ImEnvironment): List<HistoryAttach> {
        // The reply must be a JSONObject with an items array; otherwise the cast or getJSONArray
        // throws.
        val response = env.apiManager.execute(ImApiMethodCmd("messages.getHistoryAttachments", mapOf(
            "peer_id" to dialogId, "media_type" to mediaType, "start_from" to offset, "count" to count))) as JSONObject
        val items = response.getJSONArray("items")
        // Attachments of other types are dropped, so a page may hold fewer than count items.
        return (0 until items.length()).mapNotNull { parse(items.getJSONObject(it).getJSONObject("attachment"))?.let { a -> HistoryAttach(a) } }
    }

    private fun parse(jo: JSONObject): Attach? {
        // The body sits under a key equal to its type, as with type link and a link object; a
        // missing body gives null.
        val body = jo.optJSONObject(jo.optString("type")) ?: return null
        // Missing fields read as empty strings or zero through optString and optInt.
        return when (jo.optString("type")) {
            "link" -> AttachLink(url = body.optString("url"), title = body.optString("title"))
            "audio" -> AttachAudio(body.optInt("id"), body.optInt("owner_id"), body.optString("artist"), body.optString("title"),
                body.optInt("duration"), 0, body.optString("url"))
            "video" -> AttachVideo(id = body.optInt("id"), ownerId = body.optInt("owner_id"), title = body.optString("title"), duration = body.optInt("duration"))
            else -> null
        }
    }
}
