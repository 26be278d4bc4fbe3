/*
 * Fills a LongPollEntityInfo with what a batch's tasks named as missing. Missed dialogs go through
 * HistoryFetcher, which also fills a map of last messages that is then copied into info.lastMsgs.
 * All missed messages come back in one MessagesGetById call and are keyed by vk id.
 */
package com.vk.im.engine.internal.longpoll

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_commands.messages.MessagesGetByIdApiCmd
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.messages.Msg

/** Fetches what a batch of long poll updates lacks: the dialogs (with their latest messages) and the messages. */
class MissedLoader(private val env: ImEnvironment, private val awaitNetwork: Boolean) {

    /**
     * Lets code outside the class read the private awaitNetwork flag.
     */
    companion object {
        @JvmStatic
        fun isAwaitNetwork(loader: MissedLoader): Boolean = loader.awaitNetwork
    }

    fun load(missed: LongPollEntityMissed, info: LongPollEntityInfo) {
        // An empty set makes no server call.
        if (missed.dialogs.isNotEmpty()) {
            // Each dialog with its latest message, one page of history a dialog.
            val lastMsgs = HashMap<Int, Msg>()
            missed.dialogs.forEach(HistoryFetcher(this, env.apiManager, info.dialogs, lastMsgs, ProfilesSimpleInfo()))
            // Copied under each dialog id; a later entry for the same id would overwrite an
            // earlier one.
            lastMsgs.forEach { (dialogId, msg) -> info.lastMsgs.put(dialogId, msg) }
        }
        if (missed.messages.isNotEmpty()) {
            // A message the server does not return stays absent from info.messages, and the task
            // that needs it then skips its merge.
            env.apiManager.execute(MessagesGetByIdApiCmd(missed.messages.toList())).forEach { info.messages.put(it.vkId, it) }
        }
    }
}
