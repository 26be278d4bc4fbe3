/*
 * Turns a requested status into an accept or reject API call for one dialog, and persists the
 * dialog and status so the job survives a restart.
 */
package com.vk.im.engine.internal.jobs.requests

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.internal.jobs.ImJob
import com.vk.im.engine.internal.jobs.requeststatus.RequestStatusSwitchMap
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs

/** Accepts or rejects a message request (a first message from a stranger); other statuses send nothing. */
class MsgRequestChangeStatusJob(val dialogId: Int, val status: MsgRequestStatus) : ImJob() {

    override fun isForDialog(dialogId: Int) = this.dialogId == dialogId

    override fun execute(env: ImEnvironment) {
        // The status's ordinal is looked up in RequestStatusSwitchMap: a value of 1 picks accept,
        // 2 picks reject.
        val method = when (RequestStatusSwitchMap.`$EnumSwitchMapping$0`[status.ordinal]) {
            1 -> "messages.acceptMessageRequest"
            2 -> "messages.rejectMessageRequest"
            else -> return
        }
        // peer_id is the dialog id; this call is reached only for the two mapped values.
        env.apiManager.submitSync(ImApiMethodCmd(method, mapOf("peer_id" to dialogId)))
    }

    class Serializer : InstantJobSerializer<MsgRequestChangeStatusJob> {
        override fun getType() = "ImMsgRequestChangeStatusJob"
        override fun serialize(job: MsgRequestChangeStatusJob, args: PersistedArgs) {
            args.putInt("dialog_id", job.dialogId)
            // The status's id, not its ordinal, is stored and restored through fromId, so a
            // persisted job does not depend on enum order.
            args.putInt("status", job.status.id)
        }
        override fun deserialize(args: PersistedArgs) =
            MsgRequestChangeStatusJob(args.getInt("dialog_id"), MsgRequestStatus.fromId(args.getInt("status")))
    }
}
