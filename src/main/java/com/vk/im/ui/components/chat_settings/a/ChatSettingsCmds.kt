/*
 * Engine commands that the chat settings run away from the view. One loads a chat with its members
 * and their profiles; the other sends a chat change to the API and then republishes the refetched
 * dialog. Both pass changerTag into every nested request, and the change command also puts it in
 * the emitted event.
 */
package com.vk.im.ui.components.chat_settings.a

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.users.UsersGetByIdCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.engine.utils.collection.IntArraySet
import org.json.JSONObject

/**
 * chat_id in a change request is dialogId minus this value, so dialogId 2000000007 sends chat_id
 * 7.
 */
private const val CHAT_BASE = 2000000000

/** A chat as its settings show it: the dialog from the server, its members (messages.getConversationMembers) and their profiles. */
internal class LoadChatCmd(private val dialogId: Int, private val changerTag: Any) : BaseImEngineCmd<Pair<DialogExt, DialogMembersList>>() {
    override fun onExecute(env: ImEnvironment): Pair<DialogExt, DialogMembersList> {
        // A dialog missing from the server's reply falls back to a bare Dialog(dialogId).
        val dialog = env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.NETWORK, true, changerTag))).get(dialogId) ?: Dialog(dialogId)
        // A user who is not a member gets no member request, only empty profiles and an empty
        // list.
        if (!dialog.chatSettings.isMember) return DialogExt(dialog, ProfilesInfo()) to DialogMembersList()
        val items = (env.apiManager.execute(ImApiMethodCmd("messages.getConversationMembers", mapOf("peer_id" to dialogId))) as JSONObject).getJSONArray("items")
        val members = (0 until items.length()).map { items.getJSONObject(it) }.map {
            // member_id is required and getInt throws without it; the other fields fall back to 0
            // or false.
            DialogMember(Member(it.getInt("member_id")), Member(it.optInt("invited_by")), it.optLong("join_date"), it.optBoolean("is_admin"), it.optBoolean("can_kick"))
        }
        // Only user members' ids go to the profile request; other members get no profile, and
        // their rows show the id instead of a name.
        val ids = IntArraySet().also { set -> members.filter { it.memberType == MemberType.USER }.forEach { set.add(it.memberId) } }
        return DialogExt(dialog, ProfilesInfo(env.submitCommandDirect(this, UsersGetByIdCmd(ids, Source.ACTUAL, true, changerTag)))) to DialogMembersList(members)
    }
}

/** A chat's change on the server ([method] with [params] and its chat_id), then the chat as the server has it. */
internal class ChatChangeCmd(
    private val dialogId: Int,
    private val method: String,
    private val params: Map<String, Any?>,
    private val changerTag: Any
) : BaseImEngineCmd<Boolean>() {
    override fun onExecute(env: ImEnvironment): Boolean {
        // Entries in params keep their values, except that this pair overrides any chat_id among
        // them.
        env.apiManager.execute(ImApiMethodCmd(method, params + ("chat_id" to dialogId - CHAT_BASE)))
        val dialogs = env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.NETWORK, true, changerTag)))
        env.emitEvent(this, OnDialogUpdateEvent(changerTag, dialogId, dialogs))
        return true
    }
}
