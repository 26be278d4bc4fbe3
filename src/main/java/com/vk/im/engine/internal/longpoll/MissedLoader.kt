package com.vk.im.engine.internal.longpoll

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_commands.messages.MessagesGetByIdApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetConversationsByIdApiCmd

/** Fetches what a batch of long poll updates lacks: the dialogs and the messages. */
class MissedLoader(private val env: ImEnvironment, private val awaitNetwork: Boolean) {

    companion object {
        @JvmStatic
        fun isAwaitNetwork(loader: MissedLoader): Boolean = loader.awaitNetwork
    }

    fun load(missed: LongPollEntityMissed, info: LongPollEntityInfo) {
        if (missed.dialogs.isNotEmpty()) {
            env.apiManager.execute(MessagesGetConversationsByIdApiCmd(missed.dialogs.toList())).forEach { info.dialogs.put(it.id, it) }
        }
        if (missed.messages.isNotEmpty()) {
            env.apiManager.execute(MessagesGetByIdApiCmd(missed.messages.toList())).forEach { info.messages.put(it.vkId, it) }
        }
    }
}
