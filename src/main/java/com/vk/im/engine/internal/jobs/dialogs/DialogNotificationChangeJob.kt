/*
 * Sends one silence-mode change for a dialog and persists its three fields, so the job survives a
 * restart; isForDialog matches only its own dialog id.
 */
package com.vk.im.engine.internal.jobs.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.internal.jobs.ImJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs

/** Mutes a dialog's notifications until a time (-1: for ever, 0: unmuted), with or without sound. */
class DialogNotificationChangeJob(val dialogId: Int, val disabledUntil: Long, val useSound: Boolean) : ImJob() {

    override fun isForDialog(dialogId: Int) = this.dialogId == dialogId

    override fun execute(env: ImEnvironment) {
        // The flag goes as 1 or 0 and disabledUntil is passed as is, e.g. (100, -1, false) sends
        // peer_id 100, time -1, sound 0.
        env.apiManager.submitSync(ImApiMethodCmd("account.setSilenceMode", mapOf(
            "peer_id" to dialogId, "time" to disabledUntil, "sound" to if (useSound) 1 else 0)))
    }

    class Serializer : InstantJobSerializer<DialogNotificationChangeJob> {
        override fun getType() = "ImDialogNotificationChangeJob"
        /**
         * The keys written here must match the ones read in deserialize.
         */
        override fun serialize(job: DialogNotificationChangeJob, args: PersistedArgs) {
            args.putInt("dialog_id", job.dialogId)
            args.putLong("disabled_until", job.disabledUntil)
            args.putBoolean("use_sound", job.useSound)
        }
        override fun deserialize(args: PersistedArgs) =
            DialogNotificationChangeJob(args.getInt("dialog_id"), args.getLong("disabled_until"), args.getBoolean("use_sound"))
    }
}
