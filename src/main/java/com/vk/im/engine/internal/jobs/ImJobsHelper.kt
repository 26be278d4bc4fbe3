/*
 * Registers one serializer on an InstantJobManager for each instant job type the messaging engine
 * uses. These cover dialog notifications, push registration, sending messages, marking them read,
 * receive settings, message requests and contact sync.
 */
package com.vk.im.engine.internal.jobs

import com.vk.im.engine.internal.jobs.push.RegisterDeviceForPushesJob
import com.vk.im.engine.internal.jobs.contacts.ContactsMarkNewAsSeenJob
import com.vk.im.engine.internal.jobs.contacts.ContactsSyncJob
import com.vk.im.engine.internal.jobs.dialogs.DialogNotificationChangeJob
import com.vk.im.engine.internal.jobs.requests.MsgRequestChangeStatusJob
import com.vk.im.engine.internal.jobs.msg.MsgMarkAsReadJob
import com.vk.im.engine.internal.jobs.msg.MsgReceiveEnabledChangeJob
import com.vk.im.engine.internal.jobs.msg.MsgSendJob
import com.vk.im.engine.internal.jobs.msg.MsgSendMultipleJob
import com.vk.im.engine.internal.jobs.msg.MsgSendUncheckedJob
import com.vk.instantjobs.InstantJobManager

internal object ImJobsHelper {

    /**
     * Each job class is mapped to the Serializer nested inside it, so the manager can turn that
     * job into stored data and back. A job class missing from this list gets no serializer from
     * here, so a new job type needs its own line.
     */
    fun registerJobs(manager: InstantJobManager) {
        manager.registerSerializer(DialogNotificationChangeJob::class.java, DialogNotificationChangeJob.Serializer())

        manager.registerSerializer(RegisterDeviceForPushesJob::class.java, RegisterDeviceForPushesJob.Serializer())
        manager.registerSerializer(MsgReceiveEnabledChangeJob::class.java, MsgReceiveEnabledChangeJob.Serializer())

        manager.registerSerializer(MsgMarkAsReadJob::class.java, MsgMarkAsReadJob.Serializer())
        manager.registerSerializer(MsgSendJob::class.java, MsgSendJob.Serializer())
        manager.registerSerializer(MsgSendUncheckedJob::class.java, MsgSendUncheckedJob.Serializer())
        manager.registerSerializer(MsgRequestChangeStatusJob::class.java, MsgRequestChangeStatusJob.Serializer())
        manager.registerSerializer(ContactsSyncJob::class.java, ContactsSyncJob.Serializer())
        manager.registerSerializer(ContactsMarkNewAsSeenJob::class.java, ContactsMarkNewAsSeenJob.Serializer())
        manager.registerSerializer(MsgSendMultipleJob::class.java, MsgSendMultipleJob.Serializer())
    }
}
