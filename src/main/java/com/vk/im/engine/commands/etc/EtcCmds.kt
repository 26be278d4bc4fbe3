/*
 * Two small background commands with no result: one cancels the send jobs whose stored message
 * carries a given attach, and the other logs one analytics event.
 */
package com.vk.im.engine.commands.etc

import com.vk.analytics.eventtracking.VkTracker
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.internal.jobs.msg.MsgSendJob
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.WithUserContent

/** Stops the sending of the messages that carry [attach] while it uploads. */
class AttachCancelUploadCmd(private val attach: Attach) : BaseImEngineCmd<Unit>() {
    override fun onExecute(env: ImEnvironment) {
        val storage = env.storageManager.messages
        env.jobManager.cancel("attach upload cancel") { job ->
            job is MsgSendJob && (storage.getByLocalId(job.msgLocalId) as? WithUserContent)?.attachList?.any { it.localId == attach.localId } == true
        }
    }
}

/** Tells the app's tracker how many messages the user saw on screen. */
class NotifyContentVisibleViaBgCmd(private val messages: Collection<*>) : BaseImEngineCmd<Unit>() {
    override fun onExecute(env: ImEnvironment) {
        // Only emptiness matters: one event is logged whatever the size, and the count itself is
        // not sent.
        if (messages.isNotEmpty()) VkTracker.logEvent("IM.CONTENT_VISIBLE")
    }
}
