package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's messenger methods (messages.*) and its messenger long poll, over one
 * in-memory store of messages shared by all users: a message sent is in the history of its sender and of its
 * peer, and reaches the long poll of both. A message's peer as a user sees it is the other user (or the chat,
 * for peer ids from 2e9). Loaded by ApiServer on the first messages.* call.
 */
internal object MessagesMethods {

    private const val CHAT_BASE = 2000000000
    private const val LP_PATH = "/im_lp"
    private const val LP_KEY = "lp"

    private class Message(
        val id: Int,
        val fromId: Int,
        val toPeer: Int,
        var text: String,
        var attachments: String,
        val date: Long,
        val randomId: Int
    ) {
        val deletedFor = HashSet<Int>()
        var deletedForAll = false
        var editedAt = 0L
        /** The messages that it forwards, and the one that it replies to (0: none). */
        var fwd: List<Int> = emptyList()
        var replyTo = 0
        /** A chat's service message: what was done (its type, and the member or text it names). */
        var action: JSONObject? = null
    }

    private val lock = Object()
    private val messages = ArrayList<Message>()
    /** Read marks: "user:peer" -> the last incoming message id that the user read in that dialog. */
    private val inRead = HashMap<String, Int>()
    /** Pinned message id by the dialog's key (the pair of users, or the chat). */
    private val pinned = HashMap<String, Int>()
    /** The users who left each chat (by its peer id): they get its news no more. */
    private val left = HashMap<Int, MutableSet<Int>>()
    /** Who was removed from each chat by another member: "peer:member". */
    private val kicked = HashSet<String>()
    /** Long poll updates of each user: the update's number (ts) and the update. */
    private val updates = HashMap<Int, MutableList<Pair<Int, JSONArray>>>()
    private var lastTs = 0

    init {
        register("messages.send", ::send)
        register("messages.getHistory", ::getHistory)
        register("messages.edit", ::edit)
        register("messages.delete", ::delete)
        register("messages.deleteConversation", ::deleteConversation)
        register("messages.markAsRead", ::markAsRead)
        register("messages.pin", ::pin)
        register("messages.unpin", ::unpin)
        register("messages.getConversationsById", ::getConversationsById)
        register("messages.getConversations", ::getConversations)
        register("messages.getById") { call ->
            val items = idList(call.string("message_ids")).mapNotNull { id -> messages.firstOrNull { it.id == id && visible(it, call.userId) } }
            JSONObject().put("count", items.size).put("items", JSONArray(items.map { toJson(it, call.userId) }))
        }
        register("messages.setActivity", ::setActivity)
        register("messages.removeChatUser", ::removeChatUser)
        register("messages.getInviteLink", ::getInviteLink)
        register("messages.getLongPollServer", ::getLongPollServer)
        register("messages.getLongPollHistory", ::getLongPollHistory)
        // Nothing is recorded, so no permission for the community to write to the user is kept,
        // unlike VK, where this setting lasts until messages.denyMessagesFromGroup; any positive
        // group id gives 1.
        register("messages.allowMessagesFromGroup") { call -> if (call.int("group_id") > 0) 1 else 0 }
        register("messages.conversationBarCallback") { call ->
            call.int("peer_id")
            call.string("callback_data")
            1
        }
        // the dialog bars that each user hid ("user:peer")
        register("messages.hideConversationBar") { call -> if (hiddenBars.add("${call.userId}:${call.int("peer_id")}")) 1 else 0 }
        ApiServer.http().createContext(LP_PATH) { exchange -> ApiServer.answer(exchange, longPoll(ApiServer.params(exchange))) }
    }

    private val hiddenBars = java.util.Collections.synchronizedSet(HashSet<String>())

    private fun register(name: String, handler: (ApiServer.Call) -> Any) =
        ApiServer.register(name, ApiServer.Method { call -> synchronized(lock) { handler(call) } })

    // --- the store ---

    private fun isChat(peer: Int) = peer >= CHAT_BASE

    /** The peer of [m] as [userId] sees it. */
    private fun peerOf(m: Message, userId: Int) = if (isChat(m.toPeer) || m.fromId == userId) m.toPeer else m.fromId

    private fun visible(m: Message, userId: Int) = !m.deletedForAll && userId !in m.deletedFor &&
        (m.fromId == userId || m.toPeer == userId || isChat(m.toPeer))

    private fun dialogKey(userId: Int, peer: Int) = if (isChat(peer)) "$peer" else "${minOf(userId, peer)}:${maxOf(userId, peer)}"

    /** Who sees a message to [peer] from [userId]: both users, or everyone who wrote to the chat. */
    private fun audience(userId: Int, peer: Int): Set<Int> =
        if (isChat(peer)) messages.filter { it.toPeer == peer }.map { it.fromId }.toSet() + userId + chats[peer]?.members.orEmpty() - left[peer].orEmpty() else setOf(userId, peer)

    private fun history(userId: Int, peer: Int): List<Message> =
        messages.filter { visible(it, userId) && peerOf(it, userId) == peer }.sortedByDescending { it.id }

    private fun message(call: ApiServer.Call, id: Int): Message =
        messages.firstOrNull { it.id == id && visible(it, call.userId) } ?: throw ApiServer.Error(100, "message_id is invalid: $id")

    private fun toJson(m: Message, userId: Int): JSONObject = JSONObject()
        .put("id", m.id)
        .put("date", m.date)
        .put("peer_id", peerOf(m, userId))
        .put("from_id", m.fromId)
        .put("out", if (m.fromId == userId) 1 else 0)
        .put("text", m.text)
        .put("random_id", m.randomId)
        .put("attachments", JSONArray(m.attachments.split(',').filter { it.isNotEmpty() }.map(::attachment)))
        .apply { if (m.editedAt > 0) put("update_time", m.editedAt) }
        .apply { if (m.fwd.isNotEmpty()) put("fwd_messages", JSONArray(m.fwd.map { id -> toJson(messages[id - 1], userId) })) }
        .apply { if (m.replyTo > 0) put("reply_message", toJson(messages[m.replyTo - 1], userId)) }
        .apply { m.action?.let { put("action", it) } }

    private fun conversation(userId: Int, peer: Int): JSONObject {
        val list = history(userId, peer)
        val read = inRead["$userId:$peer"] ?: 0
        val outRead = if (isChat(peer)) read else inRead["$peer:$userId"] ?: 0
        val conv = JSONObject()
            .put("peer", JSONObject().put("id", peer).put("type", if (isChat(peer)) "chat" else if (peer < 0) "group" else "user"))
            .put("last_message_id", list.firstOrNull()?.id ?: 0)
            .put("in_read", read)
            .put("out_read", outRead)
            .put("unread_count", list.count { it.fromId != userId && it.id > read })
        if (userId in left[peer].orEmpty()) {
            conv.put("can_write", JSONObject().put("allowed", false).put("reason", if ("$peer:$userId" in kicked) "kicked" else "left"))
        }
        if (isChat(peer)) conv.put("chat_settings", chatSettings(userId, peer))
        AccountMethods.mutedUntil["$userId:$peer"]?.let { conv.put("push_settings", JSONObject().put("disabled_until", it).put("disabled_forever", it == -1L)) }
        pinned[dialogKey(userId, peer)]?.let { id ->
            messages.firstOrNull { it.id == id }?.let { (conv.optJSONObject("chat_settings") ?: JSONObject().also { conv.put("chat_settings", it) }).put("pinned_message", toJson(it, userId)) }
        }
        return conv
    }

    private fun event(users: Collection<Int>, update: (Int) -> JSONArray) {
        lastTs++
        users.forEach { user -> updates.getOrPut(user) { ArrayList() }.add(lastTs to update(user)) }
        lock.notifyAll()
    }

    /** [m] joins the store, and [users] hear of it as a new message (4). */
    private fun add(m: Message, users: Collection<Int>) {
        messages.add(m)
        event(users) { user ->
            JSONArray().put(4).put(m.id).put(if (m.fromId == user) 2 else 1).put(peerOf(m, user)).put(m.date).put(m.text)
                .put(JSONObject().put("from", m.fromId).put("attachments", m.attachments)).put(m.randomId)
        }
    }

    /** The server's record of [userId]'s [action] in the dialog with [peer], a service message of it told to [users]. */
    private fun serviceMessage(userId: Int, peer: Int, action: JSONObject, users: Collection<Int> = audience(userId, peer)) =
        add(Message(messages.size + 1, userId, peer, "", "", System.currentTimeMillis() / 1000, 0).also { it.action = action }, users)

    private fun idList(value: String) = value.split(',').filter { it.isNotBlank() }.map { it.trim().toInt() }

    // --- methods ---

    private fun send(call: ApiServer.Call): Any {
        val text = call.optString("message") ?: ""
        val attachments = call.optString("attachment") ?: ""
        val fwd = call.optString("forward_messages")?.let { ids -> idList(ids).map { message(call, it).id } }.orEmpty()
        val replyTo = call.optInt("reply_to")?.let { message(call, it).id } ?: 0
        if (text.isEmpty() && attachments.isEmpty() && fwd.isEmpty()) throw ApiServer.Error(100, "message is empty")
        val randomId = call.optInt("random_id") ?: 0
        val peers = call.optString("peer_ids")?.let { idList(it) } ?: listOf(call.int("peer_id"))
        val sent = peers.map { peer ->
            if (peer == 0) throw ApiServer.Error(100, "peer_id is invalid")
            if (call.userId in left[peer].orEmpty()) throw ApiServer.Error(917, "You don't have access to this chat")
            // A repeated random id gives back the message sent before (the client retried).
            val again = messages.firstOrNull { randomId != 0 && it.randomId == randomId && it.fromId == call.userId && it.toPeer == peer }
            again ?: Message(messages.size + 1, call.userId, peer, text, attachments, System.currentTimeMillis() / 1000, randomId).also { m ->
                m.fwd = fwd
                m.replyTo = replyTo
                add(m, audience(call.userId, peer))
            }
        }
        return if (call.optString("peer_ids") != null) {
            JSONArray(sent.map { JSONObject().put("peer_id", it.toPeer).put("message_id", it.id) })
        } else sent.first().id
    }

    private fun getHistory(call: ApiServer.Call): Any {
        val peer = call.int("peer_id")
        val count = call.optInt("count") ?: 20
        val offset = call.optInt("offset") ?: 0
        val list = history(call.userId, peer)
        val start = call.optInt("start_message_id")?.let { s -> list.indexOfFirst { it.id <= s }.let { if (it < 0) list.size else it } } ?: 0
        val from = maxOf(start + offset, 0)
        val items = list.drop(from).take(count)
        return JSONObject()
            .put("count", list.size)
            .put("items", JSONArray(items.map { toJson(it, call.userId) }))
            .put("conversations", JSONArray().put(conversation(call.userId, peer)))
            .put("profiles", JSONArray())
    }

    private fun edit(call: ApiServer.Call): Any {
        val m = message(call, call.int("message_id"))
        // Only the sender check is made, so a message of any age can be edited here, while VK
        // refuses edits of messages older than a day.
        if (m.fromId != call.userId) throw ApiServer.Error(909, "Can't edit this message")
        m.text = call.optString("message") ?: ""
        m.attachments = call.optString("attachment") ?: m.attachments
        m.editedAt = System.currentTimeMillis() / 1000
        event(audience(call.userId, m.toPeer)) { user -> JSONArray().put(5).put(m.id).put(0).put(peerOf(m, user)).put(m.editedAt).put(m.text) }
        return 1
    }

    private fun delete(call: ApiServer.Call): Any {
        val forAll = call.optInt("delete_for_all") == 1
        val result = JSONObject()
        idList(call.string("message_ids")).forEach { id ->
            val m = message(call, id)
            // Deleting for everybody needs only that the caller sent the message, with no time
            // limit, unlike VK, which allows it only for about a day after sending.
            if (forAll && m.fromId != call.userId) throw ApiServer.Error(924, "Can't delete this message for everybody")
            if (forAll) m.deletedForAll = true else m.deletedFor.add(call.userId)
            val users = if (forAll) audience(call.userId, m.toPeer) else setOf(call.userId)
            event(users) { user -> JSONArray().put(2).put(m.id).put(128).put(peerOf(m, user)) }
            result.put(id.toString(), 1)
        }
        return result
    }

    private fun deleteConversation(call: ApiServer.Call): Any {
        val peer = call.int("peer_id")
        val list = history(call.userId, peer)
        list.forEach { it.deletedFor.add(call.userId) }
        val last = list.firstOrNull()?.id ?: 0
        event(setOf(call.userId)) { JSONArray().put(13).put(peer).put(last) }
        return JSONObject().put("last_deleted_id", last)
    }

    private fun markAsRead(call: ApiServer.Call): Any {
        val peer = call.int("peer_id")
        val till = call.optInt("start_message_id") ?: history(call.userId, peer).firstOrNull()?.id ?: 0
        inRead["${call.userId}:$peer"] = maxOf(inRead["${call.userId}:$peer"] ?: 0, till)
        event(setOf(call.userId)) { JSONArray().put(6).put(peer).put(till) }
        if (!isChat(peer)) event(setOf(peer)) { JSONArray().put(7).put(call.userId).put(till) }
        return 1
    }

    private fun pin(call: ApiServer.Call): Any {
        val peer = call.int("peer_id")
        val m = message(call, call.int("message_id"))
        if (peerOf(m, call.userId) != peer) throw ApiServer.Error(100, "message_id is not in this dialog")
        pinned[dialogKey(call.userId, peer)] = m.id
        event(audience(call.userId, peer)) { user -> JSONArray().put(52).put(5).put(peerOf(m, user)).put(m.id) }
        serviceMessage(call.userId, peer, JSONObject().put("type", "chat_pin_message").put("member_id", call.userId).put("message_id", m.id))
        return toJson(m, call.userId)
    }

    private fun unpin(call: ApiServer.Call): Any {
        val peer = call.int("peer_id")
        pinned.remove(dialogKey(call.userId, peer)) ?: return 0
        event(audience(call.userId, peer)) { user -> JSONArray().put(52).put(6).put(if (isChat(peer) || user == call.userId) peer else call.userId).put(0) }
        return 1
    }

    private fun getConversationsById(call: ApiServer.Call): Any {
        val items = idList(call.string("peer_ids")).map { conversation(call.userId, it) }
        return JSONObject().put("count", items.size).put("items", JSONArray(items))
    }

    // --- the dialogs list ---

    /** The user's dialogs, the one with the newest message first, each with its last message (offset, count). */
    private fun getConversations(call: ApiServer.Call): Any {
        // a chat is the user's from its making with them, or once they wrote to it (a removed member keeps it, with what came before)
        val peers = (chats.filter { call.userId in it.value.members }.map { it.key to it.value.since } +
            messages.filter { m -> visible(m, call.userId) && (!isChat(m.toPeer) || messages.any { it.toPeer == m.toPeer && it.fromId == call.userId }) }
                .map { peerOf(it, call.userId) to it.id })
            .sortedByDescending { it.second }.map { it.first }.distinct()
        val page = peers.drop(call.optInt("offset") ?: 0).take(call.optInt("count") ?: 20)
        val last = page.map { history(call.userId, it).firstOrNull() }
        val items = page.zip(last) { peer, m -> JSONObject().put("conversation", conversation(call.userId, peer)).put("last_message", m?.let { toJson(it, call.userId) }) }
        // the profiles of the dialogs' users and of those whom their last messages name (the sender, a chat event's member)
        val named = last.filterNotNull().flatMap { listOf(it.fromId, it.action?.optInt("member_id") ?: 0) }
        return JSONObject().put("count", peers.size).put("items", JSONArray(items)).apply { if (call.optInt("extended") == 1) put("profiles", profiles((page + named).distinct())) }
    }

    /** The profiles of the users among [peers]. */
    private fun profiles(peers: List<Int>) = JSONArray(peers.filter { !isChat(it) && it > 0 }.map { People.profile(it) })

    /** A member leaves a chat (member_id is the caller) or is removed from it: its members hear of it (52, 7 or 8). */
    private fun removeChatUser(call: ApiServer.Call): Any {
        val peer = CHAT_BASE + call.int("chat_id")
        val member = call.int("member_id")
        val members = audience(call.userId, peer)
        if (!isMember(call.userId, peer) || member !in members) throw ApiServer.Error(15, "Access denied: not a member of this chat")
        event(members) { JSONArray().put(52).put(if (member == call.userId) 7 else 8).put(peer).put(member) }
        serviceMessage(call.userId, peer, JSONObject().put("type", "chat_kick_user").put("member_id", member), members)
        left.getOrPut(peer) { HashSet() }.add(member)
        if (member != call.userId) kicked.add("$peer:$member")
        return 1
    }

    /** Invite links of the chats (by peer id); reset=1 makes a new one, so the old one stops working. */
    private val inviteLinks = HashMap<Int, String>()

    /** A chat member gets the chat's invite link (made on the first call). */
    private fun getInviteLink(call: ApiServer.Call): Any {
        val peer = call.int("peer_id")
        if (!isChat(peer)) throw ApiServer.Error(100, "peer_id is not a chat")
        if (messages.none { it.toPeer == peer && it.fromId == call.userId } || call.userId in left[peer].orEmpty()) throw ApiServer.Error(15, "Access denied: not a member of this chat")
        if (call.optInt("reset") == 1 || peer !in inviteLinks) {
            inviteLinks[peer] = ApiServer.start() + "/join/" + java.util.UUID.randomUUID().toString().replace("-", "").take(20)
        }
        return JSONObject().put("link", inviteLinks[peer])
    }

    private fun setActivity(call: ApiServer.Call): Any {
        val peer = call.int("peer_id")
        val type = call.optString("type") ?: "typing"
        event(audience(call.userId, peer) - call.userId) { user ->
            JSONArray().put(if (type == "audiomessage") 64 else 63).put(if (isChat(peer)) peer else call.userId)
                .put(JSONArray().put(call.userId)).put(1).put(System.currentTimeMillis() / 1000)
        }
        return 1
    }

    private fun getLongPollServer(call: ApiServer.Call): Any {
        val unread = messages.filter { visible(it, call.userId) && it.fromId != call.userId }
            .count { it.id > (inRead["${call.userId}:${peerOf(it, call.userId)}"] ?: 0) }
        return JSONObject()
            .put("server", JSONObject()
                .put("server", ApiServer.host().removePrefix("http://") + LP_PATH)
                .put("key", LP_KEY + call.userId)
                .put("ts", lastTs)
                .put("pts", lastTs))
            .put("counters", JSONObject().put("messages", unread))
    }

    /** The updates after pts, with the messages that they name. */
    private fun getLongPollHistory(call: ApiServer.Call): Any {
        val pts = call.int("pts")
        val list = updates[call.userId].orEmpty().filter { it.first > pts }
        val ids = list.map { it.second }.filter { it.getInt(0) in setOf(3, 4, 5) }.map { it.getInt(1) }.toSet()
        return JSONObject()
            .put("history", JSONArray(list.map { it.second }))
            .put("messages", JSONObject().put("items", JSONArray(messages.filter { it.id in ids && visible(it, call.userId) }.map { toJson(it, call.userId) })))
            .put("new_pts", lastTs)
    }

    /** The long poll: waits up to `wait` seconds for updates after `ts`. */
    private fun longPoll(params: Map<String, String>): JSONObject {
        val key = params["key"] ?: ""
        val userId = key.removePrefix(LP_KEY).toIntOrNull() ?: return JSONObject().put("failed", 2)
        val ts = params["ts"]?.toIntOrNull() ?: return JSONObject().put("failed", 1)
        val deadline = System.currentTimeMillis() + 1000L * minOf(params["wait"]?.toIntOrNull() ?: 25, 25)
        synchronized(lock) {
            while (true) {
                val list = updates[userId].orEmpty().filter { it.first > ts }
                val left = deadline - System.currentTimeMillis()
                if (list.isNotEmpty() || left <= 0) {
                    return JSONObject().put("ts", lastTs).put("updates", JSONArray(list.map { it.second }))
                }
                lock.wait(left)
            }
        }
    }

    // --- the story share screen's dialog search ---

    init {
        register("messages.searchConversations", ::searchConversations)
    }

    /**
     * The user's dialogs, newest first, whose peer's name (a user's names, a chat's title) holds
     * q; count and offset page them; extended adds the users' profiles.
     */
    private fun searchConversations(call: ApiServer.Call): Any {
        val q = (call.optString("q") ?: "").trim().lowercase()
        val peers = messages.filter { visible(it, call.userId) }.sortedByDescending { it.id }.map { peerOf(it, call.userId) }.distinct()
            .filter { q.isEmpty() || (if (isChat(it)) chats[it]?.title ?: "" else People.profile(it).let { p -> p.getString("first_name") + " " + p.getString("last_name") }).lowercase().contains(q) }
        val page = peers.drop(call.optInt("offset") ?: 0).take(call.optInt("count") ?: 20)
        val result = JSONObject().put("count", peers.size).put("items", JSONArray(page.map { conversation(call.userId, it) }))
        if (call.optInt("extended") == 1) {
            result.put("profiles", profiles(page))
        }
        return result
    }

    // --- the chat's header, settings and attachments; new chats ---

    /** The chats made by messages.createChat (by peer id): title, owner, the members that it was made with, whether it is a community's channel (group_id). */
    private class Chat(var title: String, val ownerId: Int, val members: MutableSet<Int>, val channel: Boolean = false) {
        /** Where it stands among the dialogs until a message is written in it: made after the messages so far. */
        val since = messages.size
    }

    private val chats = HashMap<Int, Chat>()

    init {
        register("messages.createChat", ::createChat)
        register("messages.editChat", ::editChat)
        register("messages.addChatUser", ::addChatUser)
        register("messages.getConversationMembers", ::getConversationMembers)
        register("messages.getHistoryAttachments", ::getHistoryAttachments)
        // Like allowMessagesFromGroup, this records nothing and only answers 1 for a positive
        // group id, while VK takes back the community's permission to write to the user.
        register("messages.denyMessagesFromGroup") { call -> if (call.int("group_id") > 0) 1 else 0 }
    }

    /** One who made the chat, was put in it or wrote to it, and has not left it. */
    private fun isMember(userId: Int, peer: Int) = userId !in left[peer].orEmpty() &&
        (chats[peer]?.members?.contains(userId) == true || messages.any { it.toPeer == peer && it.fromId == userId })

    private fun ownerOf(peer: Int) = chats[peer]?.ownerId ?: messages.firstOrNull { it.toPeer == peer }?.fromId ?: 0

    /** A chat as [userId] sees it: title, owner, members, whether the user is in it (or left, or was removed), what they may do. */
    private fun chatSettings(userId: Int, peer: Int): JSONObject {
        val inChat = isMember(userId, peer)
        val state = if (inChat) "in" else if ("$peer:$userId" in kicked) "kicked" else "left"
        return JSONObject()
            .put("title", chats[peer]?.title ?: "")
            .put("owner_id", ownerOf(peer))
            .put("members_count", audience(userId, peer).size)
            .put("state", state)
            .put("is_group_channel", chats[peer]?.channel == true)
            .put("acl", JSONObject().put("can_invite", inChat).put("can_change_info", inChat && ownerOf(peer) == userId)
                .put("can_change_pin", inChat).put("can_see_invite_link", inChat))
    }

    private fun chat(call: ApiServer.Call): Int {
        val peer = CHAT_BASE + call.int("chat_id")
        if (!isMember(call.userId, peer)) throw ApiServer.Error(15, "Access denied: not a member of this chat")
        return peer
    }

    /** A chat of the caller and user_ids, named title; gives its chat id. */
    private fun createChat(call: ApiServer.Call): Any {
        val users = idList(call.optString("user_ids") ?: "")
        if (users.isEmpty()) throw ApiServer.Error(100, "user_ids is empty")
        val chatId = (chats.keys.maxOrNull() ?: maxOf(CHAT_BASE, messages.maxOfOrNull { it.toPeer } ?: 0)) - CHAT_BASE + 1
        chats[CHAT_BASE + chatId] = Chat(call.string("title"), call.userId, (users + call.userId).toMutableSet(), call.optInt("group_id") != null)
        return chatId
    }

    /** A new title (only its owner may give one); the members hear of it (52, 1). */
    private fun editChat(call: ApiServer.Call): Any {
        val peer = chat(call)
        if (ownerOf(peer) != call.userId) throw ApiServer.Error(925, "You are not admin of this chat")
        chats.getOrPut(peer) { Chat("", call.userId, HashSet()) }.title = call.string("title")
        event(audience(call.userId, peer)) { JSONArray().put(52).put(1).put(peer).put(call.userId) }
        serviceMessage(call.userId, peer, JSONObject().put("type", "chat_title_update").put("text", call.string("title")))
        return 1
    }

    /** A user is put in a chat, or one who left it comes back (not one who was removed); its members hear of it (52, 6). */
    private fun addChatUser(call: ApiServer.Call): Any {
        val peer = CHAT_BASE + call.int("chat_id")
        val user = call.int("user_id")
        val back = user == call.userId && user in left[peer].orEmpty() && "$peer:$user" !in kicked
        if (!back && !isMember(call.userId, peer)) throw ApiServer.Error(15, "Access denied: not a member of this chat")
        left[peer]?.remove(user)
        if (!back) chats[peer]?.members?.add(user)
        event(audience(call.userId, peer)) { JSONArray().put(52).put(6).put(peer).put(user) }
        serviceMessage(call.userId, peer, JSONObject().put("type", "chat_invite_user").put("member_id", user))
        return 1
    }

    /** The chat's members: who put them there, whether they own it, whether the caller may remove them. */
    private fun getConversationMembers(call: ApiServer.Call): Any {
        val peer = call.int("peer_id")
        if (!isChat(peer) || !isMember(call.userId, peer)) throw ApiServer.Error(917, "You don't have access to this chat")
        val owner = ownerOf(peer)
        val items = audience(call.userId, peer).sorted().map { id ->
            JSONObject().put("member_id", id).put("invited_by", owner).put("is_admin", id == owner)
                .put("can_kick", call.userId == owner && id != owner)
        }
        return JSONObject().put("count", items.size).put("items", JSONArray(items))
    }

    /** The attaches of a dialog of one kind, newest first: links are the addresses in messages' texts, audio and video their attachments. */
    private fun getHistoryAttachments(call: ApiServer.Call): Any {
        val type = call.string("media_type")
        val all = history(call.userId, call.int("peer_id")).flatMap { m ->
            val attaches = if (type == "link") {
                Regex("https?://\\S+").findAll(m.text).map { JSONObject().put("url", it.value).put("title", it.value.substringAfter("://").substringBefore('/')) }.toList()
            } else {
                m.attachments.split(',').filter { it.startsWith(type) }.map { ref ->
                    val (owner, id) = ref.removePrefix(type).split('_').map { it.toInt() }
                    JSONObject().put("id", id).put("owner_id", owner).put("title", ref).put("artist", "").put("duration", 0)
                }
            }
            attaches.map { JSONObject().put("message_id", m.id).put("from_id", m.fromId).put("attachment", JSONObject().put("type", type).put(type, it)) }
        }
        val from = call.optString("start_from")?.toIntOrNull() ?: 0
        val count = call.optInt("count") ?: 30
        val page = all.drop(from).take(count)
        return JSONObject().put("items", JSONArray(page)).apply { if (from + count < all.size) put("next_from", (from + count).toString()) }
    }

    // --- a message's attachments as objects ---

    /**
     * An attachment as it was sent ("photo1_2", "sticker101", a link), as the API gives it: its kind and its object from
     * the store that keeps it (a saved photo with its sizes, a sticker with its images, a document, a track, a video, a
     * wall post, a comment, a sticker pack), else its ids and name; "ref" keeps it as sent.
     */
    private fun attachment(ref: String): JSONObject {
        val type = if ("://" in ref) "link" else ref.takeWhile { it.isLetter() || it == '_' }
        val ids = ref.drop(type.length).split('_').map { it.toIntOrNull() ?: 0 }
        val (owner, id) = if (ids.size > 1) ids[0] to ids[1] else 0 to ids[0]
        val body = when (type) {
            "photo" -> ImUploadServer.photoJson(owner, id)
            "sticker" -> StoreMethods.stickerJson(id)
            "doc" -> FeedMethods.docJson(owner, id)
            "audio" -> AudioMethods.audioJson(owner, id)
            "video" -> VideoMethods.videoJson(owner, id)
            "wall" -> WallMethods.posts().firstOrNull { it.ownerId == owner && it.id == id }?.let { WallMethods.json(it) }
            "wall_reply" -> WallMethods.commentJson(owner, id)
            "sticker_pack" -> StoreMethods.packJson(id)
            "link" -> JSONObject().put("url", ref).put("title", java.net.URI(ref).host ?: ref)
            else -> null
        } ?: JSONObject().put("id", id).put("owner_id", owner).put("title", ref)
        return JSONObject().put("type", type).put("ref", ref).put(type, body)
    }
}
