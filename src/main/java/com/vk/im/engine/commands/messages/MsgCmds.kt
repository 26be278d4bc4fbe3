/*
 * Builds and stores the user's outgoing messages and runs the commands that change them. Sending
 * is split in two: a command writes the message to the cache as SENDING, emits an event, and hands
 * the network work to a job identified by the message's local id. Retry, delete and attach cancel
 * find that job through the same local id. Edit and delete call the server synchronously before
 * touching the cache, so a call that throws leaves the cache as it was. Marking as read changes
 * the cache first and leaves the server to a job.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.events.OnMsgSendEvent
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.internal.Validation
import com.vk.im.engine.internal.api_commands.AssertUtils
import com.vk.im.engine.internal.api_commands.messages.MessagesDeleteApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesEditApiCmd
import com.vk.im.engine.internal.jobs.msg.MsgMarkAsReadJob
import com.vk.im.engine.internal.jobs.msg.MsgSendJob
import com.vk.im.engine.internal.merge.messages.MsgPrepareUtils
import com.vk.im.engine.internal.merge.messages.SpaceUtils
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.AttachWithId
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntSet
import kotlin.random.Random

/** Builds the messages that the engine sends. */
object MsgBuildHelper {

    /** The attaches with local ids of their own, as the cache keeps them. */
    fun prepareAttaches(env: ImEnvironment, attaches: List<Attach>): List<Attach> =
        attaches.onEach { if (it.localId <= 0) it.localId = env.localIdGenerator.generate() }

    /** The attaches as messages.send names them: type, owner and id for the uploaded kinds (e.g. "photo1_5"), else type and id ("sticker9"). */
    fun toApiAttachments(attaches: List<Attach>): String = attaches.filterIsInstance<AttachWithId>().joinToString(",") {
        // Other kinds take their class name without "Attach", lowercased, then the id; for
        // example, a class named AttachX with id 9 gives "x9". Attaches that are not AttachWithId
        // are dropped, so a list with none gives an empty string.
        when (it) {
            is AttachImage -> "photo${it.ownerId}_${it.id}"
            is AttachDoc -> "doc${it.ownerId}_${it.id}"
            is AttachStory -> "story${it.ownerId}_${it.id}"
            else -> it.javaClass.simpleName.removePrefix("Attach").lowercase() + it.id
        }
    }

    /** The replied message, then the forwarded ones, as the cache has them. */
    fun nestedOf(env: ImEnvironment, replyMsgVkId: Int?, fwdMsgVkIds: IntCollection?): MutableList<NestedMsg> {
        val storage = env.storageManager.messages
        val list = ArrayList<NestedMsg>()
        // A reply whose message the cache lacks is left out without error; when found, it always
        // comes first.
        replyMsgVkId?.let { storage.getByVkId(it) }?.let { list.add(NestedMsg(it, NestedMsg.Type.REPLY)) }
        // Forwarded messages keep the collection's order, and ids the cache lacks are skipped.
        fwdMsgVkIds?.toList()?.mapNotNullTo(list) { id -> storage.getByVkId(id)?.let { NestedMsg(it, NestedMsg.Type.FWD) } }
        return list
    }

    /** A new local message of the user in a dialog, after every stored one. */
    fun buildLocalMsg(env: ImEnvironment, dialogId: Int, text: String, attaches: List<Attach>): MsgFromUser {
        val storage = env.storageManager.messages
        // The weight base is the dialog's largest stored weight. With none stored, it is the
        // weight derived from the dialog's last vk id; with no dialog either, it is 0, so the
        // first message gets weight 1. For example, a stored maximum of 41 gives the new message
        // weight 42.
        val last = storage.getMaxWeight(dialogId) ?: env.storageManager.dialogs.get(dialogId)?.let { MsgPrepareUtils.weightOf(it.lastMsgVkId) } ?: 0L
        return MsgFromUser().apply {
            // The new local id is the message's key in the cache, and it is the id that its send
            // job and any retry or delete use.
            localId = env.localIdGenerator.generate()
            this.dialogId = dialogId
            // Drawn from 1 to Int.MAX_VALUE - 1, so it is never 0.
            randomId = Random.nextInt(1, Int.MAX_VALUE)
            from = env.member
            time = env.currentTime()
            this.text = text
            attachList = prepareAttaches(env, attaches).toMutableList()
            weight = last + 1
            // SENDING is the state the send job starts from; a retry accepts only ERROR.
            syncState = MsgSyncState.SENDING
            isIncoming = false
            // The user's own message is stored as outgoing and already read.
            isRead = true
            // Nothing known before it (a dialog not loaded yet): the history before it is still to be fetched.
            isStartOfHistory = SpaceUtils.checkStartOfHistory(env, dialogId, Weight(weight)) && storage.getMsgs(dialogId, Weight(last), com.vk.im.engine.models.Direction.BEFORE, 1).isEmpty()
        }
    }
}

/** Sends a message: stores it as SENDING at once, then a job sends it. Gives the stored message. */
class MsgSendViaBgCmd(
    private val dialogId: Int,
    private val text: String = "",
    private val source: MsgSendSource? = null,
    private val payload: String? = null,
    private val ref: String? = null,
    private val refSource: String? = null,
    private val entryPoint: String? = null,
    private val attaches: List<Attach> = emptyList(),
    private val fwdMsgVkIds: IntSet? = null,
    /** The vk id of the message replied to. */
    private val replyMsgVkId: Int? = null
) : BaseImEngineCmd<Msg>() {

    /**
     * Checked at construction, so a bad command fails before it is ever submitted.
     */
    init {
        AssertUtils.assertArg("dialogId", dialogId, Validation.isValidDialogId(dialogId))
        // Blank text passes only with attaches or forwarded ids, so text made only of spaces and
        // nothing else is rejected.
        AssertUtils.assertArg("text", text, text.isNotBlank() || attaches.isNotEmpty() || fwdMsgVkIds?.isNotEmpty() == true)
    }

    override fun onExecute(env: ImEnvironment): Msg {
        // Text is trimmed here; blank text that passed the check because of attaches or forwards
        // is stored as empty.
        val msg = MsgBuildHelper.buildLocalMsg(env, dialogId, text.trim(), attaches)
        msg.nestedList = MsgBuildHelper.nestedOf(env, replyMsgVkId, fwdMsgVkIds)
        // Stored before the event and the job, so both can find the message by its local id.
        env.storageManager.messages.putMsg(msg)
        env.emitEvent(this, OnMsgSendEvent(this, dialogId, msg))
        // The job, not this command, talks to the server; the command returns without waiting for
        // it.
        env.jobManager.submit(MsgSendJob(dialogId, msg.localId))
        return msg
    }
}

/** Sends again a message whose sending failed. */
class MsgSendRetryViaBgCmd(private val msgLocalId: Int, private val dialogId: Int) : BaseImEngineCmd<Boolean>() {
    override fun onExecute(env: ImEnvironment): Boolean {
        val storage = env.storageManager.messages
        // Only a message in ERROR is resent. A missing message, or one in any other state, gives
        // false with nothing changed, so a second retry while it is SENDING starts no second job.
        val msg = storage.getByLocalId(msgLocalId)?.takeIf { it.syncState == MsgSyncState.ERROR } ?: return false
        msg.syncState = MsgSyncState.SENDING
        // The state is stored before the job is queued, so the job and listeners see SENDING.
        storage.putMsg(msg)
        env.emitEvent(this, OnMsgUpdateEvent(this, dialogId, listOf(msgLocalId)))
        env.jobManager.submit(MsgSendJob(dialogId, msgLocalId))
        return true
    }
}

/** Edits a sent message of the user: on the server, then in the cache. Gives the edited message. */
class MsgEditViaBgCmd(
    private val dialogId: Int,
    private val msgLocalId: Int,
    private val text: String,
    private val ref: String? = null,
    private val refSource: String? = null,
    private val attaches: List<Attach> = emptyList(),
    private val fwdMsgVkIds: IntSet? = null,
    private val linkUrl: Int? = null
) : BaseImEngineCmd<Msg>() {
    override fun onExecute(env: ImEnvironment): Msg {
        val storage = env.storageManager.messages
        // Only a user message found in the cache can be edited; any other kind throws as if
        // missing.
        val msg = storage.getByLocalId(msgLocalId) as? MsgFromUser ?: throw IllegalArgumentException("No message $msgLocalId")
        // A local message has no server copy, and only the current member's own messages pass.
        if (msg.isLocal || msg.from != env.member) throw IllegalStateException("Message $msgLocalId can't be edited")
        // New attaches get local ids before the call, so the same list is both sent and stored.
        val prepared = MsgBuildHelper.prepareAttaches(env, attaches)
        // Synchronous: if it throws, the cached message keeps its old text and attaches.
        env.apiManager.submitSync(MessagesEditApiCmd(dialogId, msg.vkId, text, MsgBuildHelper.toApiAttachments(prepared)))
        msg.text = text
        // The attach list is replaced whole, not merged with the old one.
        msg.attachList = prepared.toMutableList()
        storage.putMsg(msg)
        env.emitEvent(this, OnMsgUpdateEvent(this, dialogId, listOf(msgLocalId)))
        return msg
    }
}

/**
 * Deletes messages of a dialog: on the server (for everybody, or marked as spam) those that it has, then from
 * the cache.
 */
class MsgDeleteCmd(
    private val dialogId: Int,
    private val msgLocalIds: IntCollection,
    private val isForAll: Boolean = false,
    private val isSpam: Boolean = false,
    private val autoRestore: Boolean = false,
    private val initiator: Any? = null
) : BaseImEngineCmd<Unit>() {
    override fun onExecute(env: ImEnvironment) {
        val storage = env.storageManager.messages
        // Ids the cache lacks are dropped here and take no further part, not even in the event.
        val msgs = msgLocalIds.toList().mapNotNull { storage.getByLocalId(it) }
        // Local messages never reached the server, so only the vk ids of the others are sent; when
        // all are local, no call is made.
        val vkIds = msgs.filter { !it.isLocal }.map { it.vkId }
        if (vkIds.isNotEmpty()) env.apiManager.submitSync(MessagesDeleteApiCmd(vkIds, isForAll, isSpam))
        // Pending send jobs are cancelled for every asked id, including ids the cache lacks.
        env.jobManager.cancel("msg delete") { it is MsgSendJob && it.msgLocalId in msgLocalIds.toList() }
        // All rows are deleted in one transaction, after the server call has returned.
        env.storageManager.execTransaction { msgs.forEach { storage.deleteByLocalId(it.localId) } }
        // The event names the initiator as its changer, not this command.
        env.emitEvent(this, OnMsgUpdateEvent(initiator, dialogId, msgs.map { it.localId }))
    }
}

/** Marks a dialog's incoming messages read up to a vk id: in the cache at once, on the server by a job. */
class MsgMarkAsReadViaBgCmd(private val dialogId: Int, private val tillMsgVkId: Int, private val changerTag: Any?) : BaseImEngineCmd<Unit>() {
    override fun onExecute(env: ImEnvironment) {
        val dialogs = env.storageManager.dialogs
        // The mark only moves forward: a tillMsgVkId at or below the stored one changes nothing in
        // the cache, yet the event and the job below still go out.
        dialogs.get(dialogId)?.takeIf { it.readTillInMsgVkId < tillMsgVkId }?.let {
            it.readTillInMsgVkId = tillMsgVkId
            // The cached incoming messages newer than the read one stay unread.
            val read = env.storageManager.messages.getByVkId(tillMsgVkId)
            // Counts the cached messages from the read message's weight onward that isUnread
            // accepts; if the read message is not cached, the count is 0. For example, three later
            // unread incoming messages give 3.
            it.countUnread = if (read == null) 0 else env.storageManager.messages
                .getMsgs(dialogId, Weight(read.weight), Direction.AFTER, Int.MAX_VALUE).count { m -> m.isUnread(it) }
            dialogs.put(it)
        }
        // Emitted whether or not the cache changed.
        env.emitEvent(this, com.vk.im.engine.events.OnDialogUpdateEvent(changerTag, dialogId))
        // The server learns of the read mark through the job, after the cache has changed.
        env.jobManager.submit(MsgMarkAsReadJob(dialogId, tillMsgVkId))
    }
}
