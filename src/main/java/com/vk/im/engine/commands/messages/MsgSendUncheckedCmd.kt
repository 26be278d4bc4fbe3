/*
 * Sends a message to one dialog by one of two paths, chosen by whether a single Attach was given.
 * With an attachment it runs MsgSendViaBgCmd synchronously. Otherwise it queues a
 * MsgSendUncheckedJob carrying the raw attachmentsStr and the configured send options. Equality
 * and hashing cover all five constructor values.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.internal.jobs.msg.MsgSendUncheckedJob
import com.vk.im.engine.models.attaches.Attach

/**
 * Отправка сообщения без проверок.
 */
class MsgSendUncheckedCmd(private val dialogId: Int,
                          private val text: String,
                          private val attachmentsStr: String,
                          private val attach: Attach?,
                          private val entryPoint: String) : BaseImEngineCmd<Unit>() {
    override fun execute(env: ImEnvironment) {
        return send(env)
    }

    fun send(env: ImEnvironment) {
        // When attach is set, attachmentsStr is not used; when it is null, entryPoint is not
        // passed to the job.
        if (attach != null) {
            // Есть вложение, пользуемся штатной отправкой сообщения
            env.submitSync(this, MsgSendViaBgCmd(dialogId, text, entryPoint = entryPoint, attaches = listOf(attach)))
        } else {
            // Нет вложения, отправляем через MsgSendUncheckedJob
            env.jobManager
                    .submit(MsgSendUncheckedJob(dialogId, text, attachmentsStr, env.config.msgSendOptions))
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgSendUncheckedCmd) return false

        if (dialogId != other.dialogId) return false
        if (text != other.text) return false
        if (attachmentsStr != other.attachmentsStr) return false
        if (attach != other.attach) return false
        if (entryPoint != other.entryPoint) return false

        return true
    }

    /**
     * A null attach contributes 0 to the hash, matching the null-aware comparison in equals.
     */
    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + text.hashCode()
        result = 31 * result + attachmentsStr.hashCode()
        result = 31 * result + (attach?.hashCode() ?: 0)
        result = 31 * result + entryPoint.hashCode()
        return result
    }

    override fun toString(): String {
        return "MsgSendUncheckedCmd(" +
                "dialogId=$dialogId, " +
                "text=$text, " +
                "attachmentsStr=$attachmentsStr, " +
                "attach=$attach, " +
                "entryPoint=$entryPoint)"
    }

}
