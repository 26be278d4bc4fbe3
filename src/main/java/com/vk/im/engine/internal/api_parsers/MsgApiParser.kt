/*
 * Turns API JSON into the engine's message, attach and dialog models. parseAny routes a message to
 * a service-message class by its action type, or to parseMsg, and both finish through parseBase
 * for the common fields. parseMsg recurses into replies and forwards, and parseDialog reads a
 * conversation with its chat settings and write permission. Missing optional fields fall back to
 * org.json defaults, while id, peer_id, from_id and peer.id must be present.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.attaches.AttachWallReply
import com.vk.im.engine.models.dialogs.ChatSettings
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgPin
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.PinnedMsg
import org.json.JSONArray
import org.json.JSONObject

/** Reads the API's messages and conversations. */
object MsgApiParser {

    @JvmStatic
    fun parseMsg(jo: JSONObject): MsgFromUser = MsgFromUser().apply {
        parseBase(this, jo)
        text = jo.optString("text")
        nestedList = parseNested(jo)
        // A missing attachments array gives an empty list; attaches of unknown type are dropped.
        attachList = jo.optJSONArray("attachments").let { ja -> (0 until (ja?.length() ?: 0)).mapNotNull { parseAttach(ja!!.getJSONObject(it)) }.toMutableList() }
    }

    private fun parseBase(msg: Msg, jo: JSONObject) = msg.apply {
        // id, peer_id and from_id are required: getInt throws when one is missing.
        vkId = jo.getInt("id")
        dialogId = jo.getInt("peer_id")
        from = Member(jo.getInt("from_id"))
        // date comes in seconds and is stored in milliseconds: 12 becomes 12000.
        time = jo.optLong("date") * 1000
        randomId = jo.optInt("random_id")
        // Only out equal to 0, or no out at all, counts as incoming.
        isIncoming = jo.optInt("out") == 0
    }

    /** A message, or a chat's service message where it tells of an action (renamed, pinned, a member invited, gone). */
    @JvmStatic
    fun parseAny(jo: JSONObject): Msg {
        // No action object means an ordinary message.
        val action = jo.optJSONObject("action") ?: return parseMsg(jo)
        // member_id is 0 when the action has none.
        val member = Member(action.optInt("member_id"))
        // An unknown action type falls back to an ordinary message, reading the whole object
        // again.
        val msg = when (action.optString("type")) {
            "chat_title_update" -> MsgChatTitleUpdate().apply { chatTitle = action.optString("text") }
            "chat_pin_message" -> MsgPin().apply { pinnedMsgVkId = action.optInt("message_id") }
            "chat_invite_user" -> MsgChatMemberInvite().apply { invited = member }
            "chat_kick_user" -> MsgChatMemberKick().apply { this.member = member }
            else -> return parseMsg(jo)
        }
        return parseBase(msg, jo)
    }

    /** An attachment of a kind that the chat shows (a photo, sticker, document, audio, video, link, wall post, comment, sticker pack), else null. */
    private fun parseAttach(a: JSONObject): Attach? {
        // The payload sits under a key named by the type; without it the attach is dropped.
        val jo = a.optJSONObject(a.optString("type")) ?: return null
        // wall takes its owner from owner_id, falling back to to_id; link takes its images from
        // photo.sizes.
        return when (a.optString("type")) {
            "photo" -> AttachImage(id = jo.optInt("id"), ownerId = jo.optInt("owner_id"), imageList = parseImages(jo.optJSONArray("sizes")), accessKey = jo.optString("access_key"))
            "sticker" -> AttachSticker(jo.optInt("sticker_id"), jo.optInt("product_id"),
                Sticker(jo.optInt("sticker_id"), jo.optInt("product_id"), parseImages(jo.optJSONArray("images"))), "")
            "doc" -> AttachDoc(id = jo.optInt("id"), ownerId = jo.optInt("owner_id"), title = jo.optString("title"), extension = jo.optString("ext"),
                size = jo.optLong("size"), url = jo.optString("url"), accessKey = jo.optString("access_key"))
            "audio" -> AttachAudio(jo.optInt("id"), jo.optInt("owner_id"), jo.optString("artist"), jo.optString("title"), jo.optInt("duration"),
                jo.optInt("content_restricted"), jo.optString("url"))
            "video" -> AttachVideo(id = jo.optInt("id"), ownerId = jo.optInt("owner_id"), title = jo.optString("title"), duration = jo.optInt("duration"),
                imageList = parseImages(jo.optJSONArray("image")), accessKey = jo.optString("access_key"))
            "link" -> AttachLink(url = jo.optString("url"), title = jo.optString("title"), imageList = parseImages(jo.optJSONObject("photo")?.optJSONArray("sizes")))
            "wall" -> AttachWall(id = jo.optInt("id"), ownerId = jo.optInt("owner_id", jo.optInt("to_id")), text = jo.optString("text"))
            "wall_reply" -> AttachWallReply(id = jo.optInt("id"), ownerId = jo.optInt("owner_id"), postId = jo.optInt("post_id"), text = jo.optString("text"))
            "sticker_pack" -> AttachGiftStickersProduct(id = jo.optInt("id"), image = parseImages(jo.optJSONArray("images")))
            else -> null
        }
    }

    /**
     * A missing width or height becomes -1, and a missing array gives an empty list.
     */
    private fun parseImages(ja: JSONArray?): ImageList = ImageList((0 until (ja?.length() ?: 0)).map { ja!!.getJSONObject(it) }
        .map { Image(it.optInt("width", -1), it.optInt("height", -1), it.optString("url")) })

    /** The message replied to, then the forwarded ones. */
    private fun parseNested(jo: JSONObject): MutableList<NestedMsg> {
        val list = ArrayList<NestedMsg>()
        // The reply is read with parseMsg and forwarded ones with parseMsgs, so only forwards keep
        // service-message kinds.
        jo.optJSONObject("reply_message")?.let { list.add(NestedMsg(parseMsg(it), NestedMsg.Type.REPLY)) }
        parseMsgs(jo.optJSONArray("fwd_messages")).mapTo(list) { NestedMsg(it, NestedMsg.Type.FWD) }
        return list
    }

    /**
     * null gives an empty list; each entry goes through parseAny.
     */
    @JvmStatic
    fun parseMsgs(ja: JSONArray?): List<Msg> =
        if (ja == null) emptyList() else (0 until ja.length()).map { parseAny(ja.getJSONObject(it)) }

    /**
     * Reads one conversation; the chat fields come from chat_settings, so other dialogs get an
     * empty title and no chat settings.
     */
    @JvmStatic
    fun parseDialog(jo: JSONObject): DialogApiModel {
        // settings may be absent; chatSettings is built only when settings holds a state.
        val settings = jo.optJSONObject("chat_settings")
        return DialogApiModel(
            id = jo.getJSONObject("peer").getInt("id"),
            lastMsgVkId = jo.optInt("last_message_id"),
            readTillInMsgVkId = jo.optInt("in_read"),
            readTillOutMsgVkId = jo.optInt("out_read"),
            countUnread = jo.optInt("unread_count"),
            title = settings?.optString("title") ?: "",
            pinnedMsg = settings?.optJSONObject("pinned_message")?.let { PinnedMsg(parseMsg(it)) },
            writePermission = jo.optJSONObject("can_write")?.takeIf { !it.optBoolean("allowed", true) }?.let {
                // Reached only when can_write exists with allowed false (a missing allowed counts
                // as true). kicked and left map to their own values, any other reason maps to
                // DISABLED_UNKNOWN, and every other case is ENABLED.
                when (it.optString("reason")) {
                    "kicked" -> WritePermission.DISABLED_SENDER_KICKED
                    "left" -> WritePermission.DISABLED_SENDER_LEFT
                    else -> WritePermission.DISABLED_UNKNOWN
                }
            } ?: WritePermission.ENABLED,
            chatSettings = settings?.takeIf { it.has("state") }?.let { parseChatSettings(it) })
    }

    /** A chat's settings: the user is in it (state "in"), left it or was removed ("kicked"); what its acl allows. */
    private fun parseChatSettings(jo: JSONObject): ChatSettings {
        // A missing acl leaves every permission false.
        val acl = jo.optJSONObject("acl") ?: JSONObject()
        // State "in" sets isEnabled and "kicked" sets isKicked; "left" or any other state leaves
        // both false.
        return ChatSettings(isEnabled = jo.optString("state") == "in", channel = jo.optBoolean("is_group_channel"),
            ownerId = jo.optInt("owner_id"), membersCount = jo.optInt("members_count"), isKicked = jo.optString("state") == "kicked",
            canInvite = acl.optBoolean("can_invite"), canChangeInfo = acl.optBoolean("can_change_info"),
            canChangePin = acl.optBoolean("can_change_pin"), canSeeLink = acl.optBoolean("can_see_invite_link"))
    }
}
