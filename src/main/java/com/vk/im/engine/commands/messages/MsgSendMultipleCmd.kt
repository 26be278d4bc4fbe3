/*
 * Sends one text with attachments to several dialogs. Attachments are prepared and uploaded once,
 * synchronously. Then a single MsgSendMultipleJob carrying the uploaded attachments is queued for
 * all the dialog ids. The command returns once the job is submitted, not when the messages are
 * delivered.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.internal.h.MsgAttachesUploader
import com.vk.im.engine.internal.jobs.msg.MsgSendMultipleJob
import com.vk.im.engine.models.attaches.Attach

class MsgSendMultipleCmd(
        private val dialogIds: Set<Int>,
        private val text: String,
        private val attaches: List<Attach>,
        private val entryPoint: String
) : BaseImEngineCmd<Unit>() {
    override fun execute(env: ImEnvironment) {
        return send(env)
    }

    fun send(env: ImEnvironment) {
        // If preparing or uploading throws, no job is submitted.
        val localAttaches = MsgBuildHelper.prepareAttaches(env, attaches)
        val attachesForSending = MsgAttachesUploader(env, this, null).uploadAttaches(localAttaches)
        // The job receives the uploaded list, while equality below compares the original attaches.
        env.jobManager.submit(MsgSendMultipleJob(dialogIds, text, attaches = attachesForSending, entryPoint = entryPoint))
    }

    /**
     * Equality covers all four constructor values, matching the fields combined in hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgSendMultipleCmd) return false

        if (dialogIds != other.dialogIds) return false
        if (text != other.text) return false
        if (attaches != other.attaches) return false
        if (entryPoint != other.entryPoint) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dialogIds.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + attaches.hashCode()
        result = 31 * result + entryPoint.hashCode()
        return result
    }

    override fun toString(): String {
        return "MsgSendMultipleCmd(dialogIds=$dialogIds, text=$text, attaches=$attaches, entryPoint=$entryPoint)"
    }

}
