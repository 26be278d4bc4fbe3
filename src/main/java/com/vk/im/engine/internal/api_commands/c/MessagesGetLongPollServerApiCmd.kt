/*
 * Asks messages.getLongPollServer for the long poll's connection data, honouring awaitNetwork. It
 * reads the answer with LongPollInitParser instead of the generic response parser.
 */
package com.vk.im.engine.internal.api_commands.c

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.internal.ApiCommand

/** messages.getLongPollServer: where and with what key and ts to poll, the history's pts, the counters. */
class MessagesGetLongPollServerApiCmd(private val awaitNetwork: Boolean) : ApiCommand<LongPollInitResponse>() {
    override fun a(manager: VKApiManager): LongPollInitResponse =
        manager.execute(MethodCall.Builder().method("messages.getLongPollServer").awaitNetwork(awaitNetwork).build(), LongPollInitParser())
}
