/*
 * Reports message sends to the app's tracker as named events.
 */
package com.vk.im.engine.reporters

import com.vk.analytics.eventtracking.VkTracker
import com.vk.im.engine.models.messages.Msg

/** The engine's reporters of what the user does, to the app's tracker. */
class ImReporters {
    val msgSendReporter = MsgSendReporter()
}

/** Counts the messages the user sends, and those that reached the server. */
class MsgSendReporter {
    fun onMsgSend(dialogId: Int) = VkTracker.logEvent("IM.MSG_SEND")

    /**
     * Logs one event for each outgoing message that is already sent in this update, so a message
     * that appears in several updates is logged each time.
     */
    fun onMsgsUpdated(msgs: Collection<Msg>) = msgs.filter { it.isSent && !it.isIncoming }.forEach { VkTracker.logEvent("IM.MSG_SENT") }
}
