/*
 * Holds the message jobs, each a persisted ImJob with a Serializer keyed by its type string.
 * MsgSendJob works on a message already in storage: it uploads pending attaches through
 * MsgAttachesUploader, sends the message, and writes the outcome back. The other send jobs call
 * the API with what they were given. The two send jobs that draw their own random id persist it,
 * and restoredRandomId reads it back, so a restored job resends with the same id.
 */
package com.vk.im.engine.internal.jobs.msg

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.messages.MsgBuildHelper
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.internal.h.MsgAttachesUploader
import com.vk.im.engine.internal.api_commands.messages.MessagesMarkAsReadApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesSendApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesSendMultipleApiCmd
import com.vk.im.engine.internal.jobs.ImJob
import com.vk.im.engine.internal.merge.messages.MsgPrepareUtils
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendOptions
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs
import kotlin.random.Random

/**
 * Sends a stored local message: on success it takes the vk id (and the weight) that the server gave, else it
 * is marked ERROR. Either way its dialog's listeners hear of it.
 */
class MsgSendJob(val dialogId: Int, val msgLocalId: Int) : ImJob() {

    /**
     * The three send jobs share this queue name.
     */
    override fun getQueueName() = "msg-send"

    override fun isForDialog(dialogId: Int) = this.dialogId == dialogId

    override fun execute(env: ImEnvironment) {
        val storage = env.storageManager.messages
        // The return sits before the try, so a missing message, or one that is not a MsgFromUser,
        // ends the job without an event or a state change.
        val msg = storage.getByLocalId(msgLocalId) as? MsgFromUser ?: return
        try {
            // The attaches still on the device go up first; each one uploaded takes the server's id.
            val uploaded = MsgAttachesUploader(env, this, null).uploadAttaches(msg.attachList)
            // Attaches are matched by localId; any not in the uploaded list stay as they were, and
            // the order is kept.
            msg.attachList = msg.attachList.map { a -> uploaded.firstOrNull { it.localId == a.localId } ?: a }.toMutableList()
            // Forwarded ids are joined with commas, e.g. vk ids 10 and 12 give "10,12"; with none
            // the value is null, and reply_to is null when there is no reply.
            val nested = mapOf("forward_messages" to msg.fwdList.joinToString(",") { it.vkId.toString() }.ifEmpty { null },
                "reply_to" to msg.reply?.vkId)
            // The stored message's randomId is reused on every attempt; in the params map,
            // nested's keys override the same keys from the config options.
            val vkId = env.apiManager.submitSync(MessagesSendApiCmd(dialogId, msg.text, msg.randomId,
                MsgBuildHelper.toApiAttachments(msg.attachList), env.config.msgSendOptions.toParams() + nested))
            env.storageManager.execTransaction {
                // The long poll may have stored the message already under its vk id: one copy stays.
                storage.getByVkId(vkId)?.takeIf { it.localId != msg.localId }?.let { storage.deleteByLocalId(it.localId) }
                msg.vkId = vkId
                // The weight is derived from the new vk id.
                msg.weight = MsgPrepareUtils.weightOf(vkId)
                msg.syncState = MsgSyncState.DONE
                // The new ids, the DONE state and the duplicate's removal are written in one
                // execTransaction call.
                storage.putMsg(msg)
            }
        } catch (e: Exception) {
            // ERROR is stored outside any transaction, and the exception is rethrown so the runner
            // sees the failure.
            msg.syncState = MsgSyncState.ERROR
            storage.putMsg(msg)
            throw e
        } finally {
            // Runs on success and failure alike, naming the message by its local id, which does
            // not change.
            env.emitEvent(this, OnMsgUpdateEvent(this, dialogId, listOf(msgLocalId)))
        }
    }

    /**
     * Only a message still SENDING becomes ERROR; a DONE or ERROR message, an absent one, or an
     * argument that is not an ImEnvironment leaves storage unchanged.
     */
    override fun onCancel(env: Any?, reason: String) {
        (env as? ImEnvironment)?.storageManager?.messages?.let { s ->
            s.getByLocalId(msgLocalId)?.takeIf { it.syncState == MsgSyncState.SENDING }?.let {
                it.syncState = MsgSyncState.ERROR
                s.putMsg(it)
            }
        }
    }

    class Serializer : InstantJobSerializer<MsgSendJob> {
        override fun getType() = "ImMsgSendJob"
        override fun serialize(job: MsgSendJob, args: PersistedArgs) {
            args.putInt("dialog_id", job.dialogId)
            // Only ids are persisted; the message itself is reread from storage when the restored
            // job runs.
            args.putInt("msg_local_id", job.msgLocalId)
        }
        override fun deserialize(args: PersistedArgs) = MsgSendJob(args.getInt("dialog_id"), args.getInt("msg_local_id"))
    }
}

/** Sends one message (text and uploaded attaches) to several dialogs; the long poll brings them to the cache. */
class MsgSendMultipleJob(
    val dialogIds: Set<Int>,
    val text: String = "",
    val attaches: List<Attach>,
    val entryPoint: String
) : ImJob() {

    /**
     * nextInt(1, Int.MAX_VALUE) gives 1 to Int.MAX_VALUE - 1, which is always positive;
     * restoredRandomId relies on this to tell a stored id from none.
     */
    private var randomId = Random.nextInt(1, Int.MAX_VALUE)

    override fun getQueueName() = "msg-send"

    override fun isForDialog(dialogId: Int) = dialogId in dialogIds

    override fun execute(env: ImEnvironment) {
        // Attaches are converted to their API form as given; this job uploads nothing and stores
        // nothing.
        env.apiManager.submitSync(MessagesSendMultipleApiCmd(dialogIds, text, randomId, MsgBuildHelper.toApiAttachments(attaches)))
    }

    class Serializer : InstantJobSerializer<MsgSendMultipleJob> {
        override fun getType() = "ImMsgSendMultipleJob"
        override fun serialize(job: MsgSendMultipleJob, args: PersistedArgs) {
            args.putString("dialog_ids", job.dialogIds.joinToString(","))
            args.putString("text", job.text)
            args.putString("attaches", attachesToString(job.attaches))
            args.putString("entry_point", job.entryPoint)
            // Persisted so that a restored job sends with the same random id as before the
            // restart.
            args.putInt("random_id", job.randomId)
        }
        /**
         * Ids are split on commas, e.g. "3,5" gives {3, 5}, and an empty string gives an empty
         * set; a non-number throws NumberFormatException.
         */
        override fun deserialize(args: PersistedArgs) = MsgSendMultipleJob(
            args.getString("dialog_ids").split(',').filter { it.isNotEmpty() }.map { it.toInt() }.toSet(),
            args.getString("text"), attachesFromString(args.getString("attaches")), args.getString("entry_point"))
            .also { job -> restoredRandomId(args)?.let { job.randomId = it } }
    }
}

/** Sends a message as it is given (attaches as the API names them), without storing it first. */
class MsgSendUncheckedJob(
    val dialogId: Int,
    val text: String,
    val attachmentsStr: String,
    val options: MsgSendOptions
) : ImJob() {

    /**
     * Drawn the same way as MsgSendMultipleJob's, and likewise replaced on restore when a positive
     * id was stored.
     */
    private var randomId = Random.nextInt(1, Int.MAX_VALUE)

    override fun getQueueName() = "msg-send"

    override fun isForDialog(dialogId: Int) = this.dialogId == dialogId

    override fun execute(env: ImEnvironment) {
        // attachmentsStr goes to the API untouched.
        env.apiManager.submitSync(MessagesSendApiCmd(dialogId, text, randomId, attachmentsStr, options.toParams()))
    }

    class Serializer : InstantJobSerializer<MsgSendUncheckedJob> {
        override fun getType() = "ImMsgSendUncheckedJob"
        override fun serialize(job: MsgSendUncheckedJob, args: PersistedArgs) {
            args.putInt("dialog_id", job.dialogId)
            args.putString("text", job.text)
            args.putString("attachments", job.attachmentsStr)
            // Only these two options are persisted, so a restored job's MsgSendOptions is rebuilt
            // from them alone.
            args.putBoolean("dont_parse_links", job.options.dontParseLinks)
            args.putBoolean("disable_mentions", job.options.disableMentions)
            args.putInt("random_id", job.randomId)
        }
        override fun deserialize(args: PersistedArgs) = MsgSendUncheckedJob(args.getInt("dialog_id"), args.getString("text"),
            args.getString("attachments"), MsgSendOptions(args.getBoolean("dont_parse_links"), args.getBoolean("disable_mentions")))
            .also { job -> restoredRandomId(args)?.let { job.randomId = it } }
    }
}

/** The random id a persisted send job was stored with, or null when the stored job has none. */
private fun restoredRandomId(args: PersistedArgs): Int? =
    runCatching { args.getInt("random_id") }.getOrNull()?.takeIf { it > 0 }

/** Tells the server that a dialog's incoming messages up to a vk id are read. */
class MsgMarkAsReadJob(val dialogId: Int, val tillMsgVkId: Int) : ImJob() {

    /**
     * A queue of its own, apart from the send jobs.
     */
    override fun getQueueName() = "msg-read"

    override fun isForDialog(dialogId: Int) = this.dialogId == dialogId

    override fun execute(env: ImEnvironment) {
        env.apiManager.submitSync(MessagesMarkAsReadApiCmd(dialogId, tillMsgVkId))
    }

    class Serializer : InstantJobSerializer<MsgMarkAsReadJob> {
        override fun getType() = "ImMsgMarkAsReadJob"
        override fun serialize(job: MsgMarkAsReadJob, args: PersistedArgs) {
            args.putInt("dialog_id", job.dialogId)
            // Stored under the key "till", which deserialize reads back.
            args.putInt("till", job.tillMsgVkId)
        }
        override fun deserialize(args: PersistedArgs) = MsgMarkAsReadJob(args.getInt("dialog_id"), args.getInt("till"))
    }
}

/** Allows or denies messages from a community. */
class MsgReceiveEnabledChangeJob(val groupId: Int, val enabled: Boolean) : ImJob() {

    /**
     * Community dialogs are matched by the negated group id, e.g. group 42 matches dialog -42.
     */
    override fun isForDialog(dialogId: Int) = dialogId == -groupId

    override fun execute(env: ImEnvironment) {
        // enabled picks between the two methods; both take only group_id.
        env.apiManager.submitSync(ImApiMethodCmd(
            if (enabled) "messages.allowMessagesFromGroup" else "messages.denyMessagesFromGroup", mapOf("group_id" to groupId)))
    }

    class Serializer : InstantJobSerializer<MsgReceiveEnabledChangeJob> {
        override fun getType() = "ImMsgReceiveEnabledChangeJob"
        override fun serialize(job: MsgReceiveEnabledChangeJob, args: PersistedArgs) {
            args.putInt("group_id", job.groupId)
            args.putBoolean("enabled", job.enabled)
        }
        override fun deserialize(args: PersistedArgs) = MsgReceiveEnabledChangeJob(args.getInt("group_id"), args.getBoolean("enabled"))
    }
}
