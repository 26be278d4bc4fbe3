/*
 * Asks the server for a chat's invite link and returns its text unchanged. It neither reads nor
 * writes the cache and emits no event, so every call is a server request.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetInviteLinkApiCmd

/** Gives the chat's invite link from the server (messages.getInviteLink); [reset] makes a new one. */
class DialogsGetInviteLinkCmd(private val dialogId: Int, private val reset: Boolean) : BaseImEngineCmd<String>() {

    override fun onExecute(env: ImEnvironment): String = env.apiManager.execute(MessagesGetInviteLinkApiCmd(dialogId, reset))
}
