/*
 * Two engine commands for the new-chat screen, both run by submitting nested commands to the same
 * environment with themselves as parent. One gathers the users to offer. The other creates the
 * chat through the API and then loads its dialog before handing the id back.
 */
package com.vk.im.ui.components.new_chat

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.contacts.HintsGetCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.messages.MsgSearchLoadHintsCmd
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.users.User

/** The users to invite: those of the user's latest dialogs (profiles that the cache lacks are asked from the server). */
internal class LoadUsersCmd(private val limit: Int) : BaseImEngineCmd<List<User>>() {
    override fun onExecute(env: ImEnvironment): List<User> {
        // Run only for its effect, and its result is dropped; HintsGetCmd then reads the hints
        // with Source.ACTUAL.
        env.submitCommandDirect(this, MsgSearchLoadHintsCmd(limit))
        // Hints may hold more than users, so filterIsInstance keeps only the User entries, in
        // their order.
        return env.submitCommandDirect(this, HintsGetCmd(limit, Source.ACTUAL)).filterIsInstance<User>()
    }
}

/** Makes a chat (messages.createChat) of the user and [userIds]; gives its dialog id, the chat then in the cache. */
internal class CreateChatCmd(private val userIds: Collection<Int>, private val title: String) : BaseImEngineCmd<Int>() {
    override fun onExecute(env: ImEnvironment): Int {
        // Ids go as one comma-joined string, so [3, 8] becomes "3,8"; the cast expects the API to
        // answer with a bare Int.
        val chatId = env.apiManager.execute(ImApiMethodCmd("messages.createChat", mapOf("user_ids" to userIds.joinToString(","), "title" to title))) as Int
        // Chat ids map to dialog ids by this offset: chat 5 becomes dialog 2000000005.
        val dialogId = 2000000000 + chatId
        // Loaded with Source.NETWORK before the id is returned, so a server copy is asked for
        // rather than a cached one.
        env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.NETWORK, true, this)))
        return dialogId
    }
}
