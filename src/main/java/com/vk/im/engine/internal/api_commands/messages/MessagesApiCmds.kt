package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.internal.api_commands.callMethod
import com.vk.im.engine.internal.api_parsers.MsgApiParser
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.users.User
import com.vk.im.engine.models.messages.Msg
import org.json.JSONArray
import org.json.JSONObject

/** messages.getHistory: a page of a dialog before, after or around a message; with the dialog. */
class MessagesGetHistoryApiCmd private constructor(
    private val peerId: Int,
    private val mode: Mode,
    private val startMsgVkId: Int,
    private val limit: Int,
    private val awaitNetwork: Boolean
) : ApiCommand<MessagesGetHistoryApiCmd.Result>() {

    enum class Mode { BEFORE, AFTER, AROUND }

    /** The page (newest first, as the API gives it) and whether more history lies before and after it. */
    class Result(val dialog: DialogApiModel, val history: List<Msg>, val hasHistoryBefore: Boolean, val hasHistoryAfter: Boolean) {
        val msgs: List<Msg> get() = history
        /** The profiles that came with the page. */
        val profiles = ProfilesSimpleInfo()
    }

    override fun a(manager: VKApiManager): Result {
        // The API counts offsets from the start message towards older ones: a negative offset takes newer ones.
        val offset = when (mode) {
            Mode.BEFORE -> 0
            Mode.AFTER -> if (startMsgVkId <= 0) -limit else -(limit - 1)
            Mode.AROUND -> -(limit / 2)
        }
        val start = if (mode == Mode.AFTER && startMsgVkId <= 0) 0 else startMsgVkId
        // One message more than asked before the start tells whether older history is left.
        val count = if (mode == Mode.BEFORE) limit + 1 else limit
        val jo = callMethod(manager, "messages.getHistory", mapOf(
            "peer_id" to peerId, "start_message_id" to start, "offset" to offset, "count" to count), awaitNetwork) as JSONObject
        val all = MsgApiParser.parseMsgs(jo.optJSONArray("items"))
        val items = all.take(limit)
        val dialog = jo.optJSONArray("conversations")?.optJSONObject(0)?.let { MsgApiParser.parseDialog(it) } ?: DialogApiModel(peerId)
        val newest = items.maxOfOrNull { it.vkId } ?: 0
        val hasBefore = when (mode) {
            Mode.BEFORE -> all.size > limit
            Mode.AFTER -> start > 0
            Mode.AROUND -> items.isNotEmpty()
        }
        return Result(dialog, items, hasBefore, newest < dialog.lastMsgVkId).also { result ->
            val profiles = jo.optJSONArray("profiles") ?: JSONArray()
            for (i in 0 until profiles.length()) {
                val p = profiles.getJSONObject(i)
                result.profiles.users.put(p.getInt("id"), User(p.getInt("id"), p.optString("first_name"), p.optString("last_name"), p.optInt("online") == 1))
            }
        }
    }

    class Builder {
        private var peerId = 0
        private var mode = Mode.BEFORE
        private var start = Int.MAX_VALUE
        private var limit = 20
        private var awaitNetwork = false

        fun peerId(peerId: Int) = apply { this.peerId = peerId }
        fun mode(mode: Mode, startMsgVkId: Int) = apply { this.mode = mode; start = startMsgVkId }
        fun limit(limit: Int) = apply { this.limit = limit }
        fun awaitNetwork(awaitNetwork: Boolean) = apply { this.awaitNetwork = awaitNetwork }
        fun build() = MessagesGetHistoryApiCmd(peerId, mode, start, limit, awaitNetwork)
    }
}

/** messages.deleteConversation: deletes a dialog's history for the user; gives the last deleted message's id. */
class MessagesDeleteConversationApiCmd(val dialogId: Int, val awaitNetwork: Boolean) : ApiCommand<Int>() {
    override fun a(manager: VKApiManager): Int =
        (callMethod(manager, "messages.deleteConversation", mapOf("peer_id" to dialogId), awaitNetwork) as JSONObject).optInt("last_deleted_id")
}

/** messages.conversationBarCallback: hands a dialog bar button's callback data to the server. */
class MessagesConversationBarCallbackApiCmd(val dialogId: Int, val callbackData: String, val awaitNetwork: Boolean) : ApiCommand<Boolean>() {
    override fun a(manager: VKApiManager): Boolean =
        callMethod(manager, "messages.conversationBarCallback", mapOf("peer_id" to dialogId, "callback_data" to callbackData), awaitNetwork) == 1
}

/** messages.hideConversationBar: the user hides a dialog's bar. */
class MessagesHideConversationBarApiCmd(val dialogId: Int) : ApiCommand<Boolean>() {
    override fun a(manager: VKApiManager): Boolean = callMethod(manager, "messages.hideConversationBar", mapOf("peer_id" to dialogId)) == 1
}

/** messages.send to one dialog; gives the message's vk id. */
class MessagesSendApiCmd(
    val dialogId: Int,
    val text: String,
    val randomId: Int,
    val attachments: String,
    val params: Map<String, Any?> = emptyMap()
) : ApiCommand<Int>() {
    override fun a(manager: VKApiManager): Int = callMethod(manager, "messages.send", params + mapOf(
        "peer_id" to dialogId, "message" to text, "random_id" to randomId, "attachment" to attachments.ifEmpty { null })) as Int
}

/** messages.send to several dialogs; gives each dialog's message vk id. */
class MessagesSendMultipleApiCmd(val dialogIds: Collection<Int>, val text: String, val randomId: Int, val attachments: String) : ApiCommand<Map<Int, Int>>() {
    override fun a(manager: VKApiManager): Map<Int, Int> {
        val ja = callMethod(manager, "messages.send", mapOf("peer_ids" to dialogIds.joinToString(","), "message" to text,
            "random_id" to randomId, "attachment" to attachments.ifEmpty { null })) as JSONArray
        return (0 until ja.length()).map { ja.getJSONObject(it) }.associate { it.getInt("peer_id") to it.getInt("message_id") }
    }
}

/** messages.edit: a sent message's new text and attaches. */
class MessagesEditApiCmd(val dialogId: Int, val msgVkId: Int, val text: String, val attachments: String) : ApiCommand<Boolean>() {
    override fun a(manager: VKApiManager): Boolean = callMethod(manager, "messages.edit", mapOf(
        "peer_id" to dialogId, "message_id" to msgVkId, "message" to text, "attachment" to attachments)) == 1
}

/** messages.delete, for the user or for everybody. */
class MessagesDeleteApiCmd(val msgVkIds: Collection<Int>, val forAll: Boolean, val spam: Boolean) : ApiCommand<Unit>() {
    override fun a(manager: VKApiManager) {
        callMethod(manager, "messages.delete", mapOf("message_ids" to msgVkIds.joinToString(","),
            "delete_for_all" to if (forAll) 1 else 0, "spam" to if (spam) 1 else 0))
    }
}

/** messages.markAsRead: the dialog's incoming messages up to [tillMsgVkId] are read. */
class MessagesMarkAsReadApiCmd(val dialogId: Int, val tillMsgVkId: Int) : ApiCommand<Unit>() {
    override fun a(manager: VKApiManager) {
        callMethod(manager, "messages.markAsRead", mapOf("peer_id" to dialogId, "start_message_id" to tillMsgVkId))
    }
}

/** messages.pin: gives the pinned message. */
class MessagesPinApiCmd(val dialogId: Int, val msgVkId: Int) : ApiCommand<Msg>() {
    override fun a(manager: VKApiManager): Msg =
        MsgApiParser.parseMsg(callMethod(manager, "messages.pin", mapOf("peer_id" to dialogId, "message_id" to msgVkId)) as JSONObject)
}

/** messages.unpin. */
class MessagesUnpinApiCmd(val dialogId: Int) : ApiCommand<Boolean>() {
    override fun a(manager: VKApiManager): Boolean = callMethod(manager, "messages.unpin", mapOf("peer_id" to dialogId)) == 1
}

/** messages.getConversationsById. */
class MessagesGetConversationsByIdApiCmd(val dialogIds: Collection<Int>) : ApiCommand<List<DialogApiModel>>() {
    override fun a(manager: VKApiManager): List<DialogApiModel> {
        val items = (callMethod(manager, "messages.getConversationsById", mapOf("peer_ids" to dialogIds.joinToString(","))) as JSONObject).getJSONArray("items")
        return (0 until items.length()).map { MsgApiParser.parseDialog(items.getJSONObject(it)) }
    }
}

/** messages.setActivity: the user is typing (or recording a voice message) in a dialog. */
class MessagesSetActivityApiCmd(val dialogId: Int, val type: String) : ApiCommand<Unit>() {
    override fun a(manager: VKApiManager) {
        callMethod(manager, "messages.setActivity", mapOf("peer_id" to dialogId, "type" to type))
    }
}

/** messages.getLongPollHistory: the long poll's updates after [pts], and the messages that they name. */
class MessagesGetLongPollHistoryApiCmd(val pts: Long) : ApiCommand<MessagesGetLongPollHistoryApiCmd.Result>() {
    class Result(val updates: JSONArray, val msgs: List<Msg>, val newPts: Long)

    override fun a(manager: VKApiManager): Result {
        val jo = callMethod(manager, "messages.getLongPollHistory", mapOf("pts" to pts)) as JSONObject
        return Result(jo.getJSONArray("history"), MsgApiParser.parseMsgs(jo.getJSONObject("messages").optJSONArray("items")), jo.getLong("new_pts"))
    }
}

/** messages.getById. */
class MessagesGetByIdApiCmd(val msgVkIds: Collection<Int>) : ApiCommand<List<Msg>>() {
    override fun a(manager: VKApiManager): List<Msg> = MsgApiParser.parseMsgs(
        (callMethod(manager, "messages.getById", mapOf("message_ids" to msgVkIds.joinToString(","))) as JSONObject).optJSONArray("items"))
}

/** messages.getInviteLink: the chat's invite link; [reset] makes a new one in place of the old. */
class MessagesGetInviteLinkApiCmd(val dialogId: Int, val reset: Boolean) : ApiCommand<String>() {
    override fun a(manager: VKApiManager): String =
        (callMethod(manager, "messages.getInviteLink", mapOf("peer_id" to dialogId, "reset" to if (reset) 1 else 0)) as JSONObject).getString("link")
}

/** messages.getConversations: a page of the user's dialogs, newest first, each with its last message; with the count of all and the users' profiles. */
class MessagesGetConversationsApiCmd(val offset: Int, val count: Int) : ApiCommand<MessagesGetConversationsApiCmd.Result>() {
    class Result(val count: Int, val dialogs: List<DialogApiModel>, val lastMsgs: List<Msg>, val profiles: List<User>)

    override fun a(manager: VKApiManager): Result {
        val jo = callMethod(manager, "messages.getConversations", mapOf("offset" to offset, "count" to count, "extended" to 1)) as JSONObject
        val items = jo.getJSONArray("items")
        val list = (0 until items.length()).map { items.getJSONObject(it) }
        val profiles = jo.optJSONArray("profiles") ?: JSONArray()
        return Result(jo.getInt("count"), list.map { MsgApiParser.parseDialog(it.getJSONObject("conversation")) },
            list.mapNotNull { it.optJSONObject("last_message")?.let(MsgApiParser::parseAny) },
            (0 until profiles.length()).map { profiles.getJSONObject(it) }.map { User(it.getInt("id"), it.optString("first_name"), it.optString("last_name"), it.optInt("online") == 1) })
    }
}
