/*
 * Defines the events the engine posts to its observers, each a small holder of ids or models under
 * the Event base. Events built from a changerTag pass it on as the cause, so cause and changerTag
 * hold the same value. The upload and sync events take no cause and leave it null. No event here
 * overrides actorId, so it stays null for all of them.
 */
package com.vk.im.engine.events

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntCollectionUtils
import com.vk.im.engine.utils.collection.toIntCollection

/** Something the engine tells its observers; [cause] is what made it (a command, a component tag...). */
abstract class Event(val cause: Any? = null) {
    /** The dialog whose own screen made the change, when one did. */
    open val actorId: Int? get() = null

    /**
     * Prints only the class name, so logs show which event fired without its fields.
     */
    override fun toString(): String = javaClass.simpleName
}

/** The cache changed in a way that a listener cannot follow piece by piece: reload. */
class OnCacheInvalidateEvent(val changerTag: Any?, val reason: Reason) : Event(changerTag) {
    enum class Reason {
        COMPLICATED_DB_CHANGE,
        CLEAR
    }

    /**
     * Adds the reason to the class name so logged invalidations can be told apart.
     */
    override fun toString(): String = "OnCacheInvalidateEvent(reason=$reason)"
}

/**
 * Carries the new contacts sync state; changerTag also becomes the cause.
 */
class OnContactsSyncStateChangedEvent(val state: ContactSyncState, val changerTag: Any?) : Event(changerTag)

class OnTypingBeginEvent(cause: Any?, val dialogId: Int, val composing: MsgComposing) : Event(cause) {
    /**
     * Read from composing on each access, so it always matches the composing model passed in.
     */
    val member get() = composing.member
}

class OnTypingEndEvent(cause: Any?, val dialogId: Int, val composing: MsgComposing) : Event(cause) {
    val member get() = composing.member
}

/**
 * completed and total are raw counts handed on as given; no ratio is computed here.
 */
class OnAttachUploadProgressEvent(val localId: Int, val completed: Int, val total: Int) : Event()

class OnAttachUploadDoneEvent(val localId: Int) : Event()

class OnAttachUpdateEvent(val attach: Attach, val changerTag: Any?) : Event(changerTag)

/** Messages were added to a dialog (sent here or come from the long poll). */
class OnMsgAddEvent(cause: Any?, val dialogId: Int, val msgLocalIds: List<Int>) : Event(cause) {
    /**
     * Built from msgLocalIds on every read, so it follows that list.
     */
    val msgIds: IntCollection get() = msgLocalIds.toIntCollection()
}

/** A message that this client sends was stored and queued. */
class OnMsgSendEvent(cause: Any?, val dialogId: Int, val msg: Msg) : Event(cause)

/** Stored messages changed (sent, edited, deleted, read). */
class OnMsgUpdateEvent(cause: Any?, val dialogId: Int, val msgLocalIds: List<Int>) : Event(cause) {
    val msgIds: IntCollection get() = msgLocalIds.toIntCollection()
    /**
     * A single-entry map from dialogId to msgIds, for listeners that handle changes grouped by
     * dialog.
     */
    val msgIdsByDialog: Map<Int, IntCollection> get() = mapOf(dialogId to msgIds)
}

/** A message was edited. */
class OnMsgEditEvent(cause: Any?, val dialogId: Int, private val msgLocalId: Int) : Event(cause) {
    /**
     * Wraps the one local id in a collection of size one, so this event reads like the list-based
     * ones.
     */
    fun getMsgLocalId(): IntCollection = IntCollectionUtils.single(msgLocalId)
}

/** Messages were deleted. */
class OnMsgDeleteEvent(cause: Any?, val dialogId: Int, val msgLocalIds: IntCollection) : Event(cause)

/** A dialog moved in the dialogs list (from one order weight to another). */
class OnDialogOrderUpdateEvent(cause: Any?, val dialogId: Int, val srcOrder: Long, val destOrder: Long) : Event(cause)

/** A dialog left the dialogs list. */
class OnDialogRemoveEvent(cause: Any?, val dialogId: Int) : Event(cause)

/** A dialog took another id (a chat became another chat). */
class OnDialogMigrateEvent(cause: Any?, val fromDialogId: Int, val toDialogId: Int) : Event(cause)

/** The count of dialogs of a filter changed. */
class OnDialogsCountUpdateEvent(cause: Any?, val filter: DialogsFilter, val count: Int) : Event(cause)

/** The "delete for all" choice changed (for the given dialogs). */
class OnDialogsDeleteForAllFlagUpdateEvent(cause: Any?, private val dialogIds: IntCollection) : Event(cause) {
    /**
     * Returns the collection given to the constructor, not a copy.
     */
    fun getDialogIds(): IntCollection = dialogIds
}

/** A dialog's stored data changed (last message, read marks, pinned message). */
class OnDialogUpdateEvent @JvmOverloads constructor(
    cause: Any?,
    val dialogId: Int,
    /** The changed dialogs, when the emitter has them at hand. */
    val dialogs: EntityIntMap<Dialog> = EntityIntMap()
) : Event(cause)

/** The engine's long poll connected or lost the server. */
class OnSyncStateUpdateEvent(val state: com.vk.im.engine.models.SyncState) : Event()

/** Everything the engine had may be gone (the engine was reset): start over. */
class OnImEngineInvalidateEvent(cause: Any? = null) : Event(cause)

/** Profiles (users) changed in the cache. */
class OnProfilesUpdateEvent(cause: Any?, val profiles: ProfilesInfo) : Event(cause)
