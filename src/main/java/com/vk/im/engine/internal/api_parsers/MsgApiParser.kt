package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.dialogs.ChatSettings
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.PinnedMsg
import org.json.JSONArray
import org.json.JSONObject

/** Reads the API's messages and conversations. */
object MsgApiParser {

    @JvmStatic
    fun parseMsg(jo: JSONObject): MsgFromUser = MsgFromUser().apply {
        vkId = jo.getInt("id")
        dialogId = jo.getInt("peer_id")
        from = Member(jo.getInt("from_id"))
        time = jo.optLong("date") * 1000
        text = jo.optString("text")
        randomId = jo.optInt("random_id")
        isIncoming = jo.optInt("out") == 0
        nestedList = parseNested(jo)
    }

    /** The message replied to, then the forwarded ones. */
    private fun parseNested(jo: JSONObject): MutableList<NestedMsg> {
        val list = ArrayList<NestedMsg>()
        jo.optJSONObject("reply_message")?.let { list.add(NestedMsg(parseMsg(it), NestedMsg.Type.REPLY)) }
        parseMsgs(jo.optJSONArray("fwd_messages")).mapTo(list) { NestedMsg(it, NestedMsg.Type.FWD) }
        return list
    }

    @JvmStatic
    fun parseMsgs(ja: JSONArray?): List<MsgFromUser> =
        if (ja == null) emptyList() else (0 until ja.length()).map { parseMsg(ja.getJSONObject(it)) }

    @JvmStatic
    fun parseDialog(jo: JSONObject): DialogApiModel {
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
        val acl = jo.optJSONObject("acl") ?: JSONObject()
        return ChatSettings(isEnabled = jo.optString("state") == "in", channel = jo.optBoolean("is_group_channel"),
            ownerId = jo.optInt("owner_id"), membersCount = jo.optInt("members_count"), isKicked = jo.optString("state") == "kicked",
            canInvite = acl.optBoolean("can_invite"), canChangeInfo = acl.optBoolean("can_change_info"),
            canChangePin = acl.optBoolean("can_change_pin"), canSeeLink = acl.optBoolean("can_see_invite_link"))
    }
}
