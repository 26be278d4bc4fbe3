/*
 * Persists a push token and device id and sends them in one account.registerDevice call when run.
 */
package com.vk.im.engine.internal.jobs.push

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.internal.jobs.ImJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs

/** Registers the device's push token for the messenger's notifications. */
class RegisterDeviceForPushesJob(val token: String, val deviceId: String) : ImJob() {

    override fun execute(env: ImEnvironment) {
        // Both strings go to the API as given; nothing is written to local storage.
        env.apiManager.submitSync(ImApiMethodCmd("account.registerDevice", mapOf("token" to token, "device_id" to deviceId)))
    }

    class Serializer : InstantJobSerializer<RegisterDeviceForPushesJob> {
        override fun getType() = "ImRegisterDeviceForPushesJob"
        override fun serialize(job: RegisterDeviceForPushesJob, args: PersistedArgs) {
            // These keys are the ones deserialize reads, so a restored job registers the same
            // token and device id.
            args.putString("token", job.token)
            args.putString("device_id", job.deviceId)
        }
        override fun deserialize(args: PersistedArgs) = RegisterDeviceForPushesJob(args.getString("token"), args.getString("device_id"))
    }
}
