/*
 * Holds the commands that change a dialog from the user's side: leaving or rejoining a chat,
 * notification settings, and whether a community may write. Leave and return call the API, then
 * refetch the dialog through refreshDialog. The two ViaBg commands edit the cached dialog first
 * through changeDialog, then send the change to the server by a job or a direct call. An
 * OnDialogUpdateEvent follows each change, except when changeDialog finds no cached dialog.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesAllowMessagesFromGroup
import com.vk.im.engine.internal.jobs.dialogs.DialogNotificationChangeJob
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

/**
 * Subtracted from a dialog id to give the API's chat_id: dialog 2000000007 gives chat 7.
 */
private const val CHAT_BASE = 2000000000

/** The dialog as the server now has it, into the cache, and told to the engine's listeners. */
private fun BaseImEngineCmd<*>.refreshDialog(env: ImEnvironment, dialogId: Int, changerTag: Any?) {
    // Fetched from the network and run inline on this thread; the event then carries the whole
    // returned map.
    val dialogs = env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.NETWORK, true, changerTag)))
    env.emitEvent(this, OnDialogUpdateEvent(changerTag, dialogId, dialogs))
}

/** Changes the cached dialog by [change] and tells the engine's listeners. */
private fun BaseImEngineCmd<*>.changeDialog(env: ImEnvironment, dialogId: Int, changerTag: Any?, change: (Dialog) -> Unit) {
    // Read, change and write happen in one transaction; an uncached dialog changes nothing and
    // sends no event.
    val dialog = env.storageManager.execTransaction { sm -> sm.dialogs.get(dialogId)?.also { change(it); sm.dialogs.put(it) } } ?: return
    // Sent after the transaction, with a map holding just this dialog.
    env.emitEvent(this, OnDialogUpdateEvent(changerTag, dialogId, EntityIntMap<Dialog>(1).apply { put(dialogId, dialog) }))
}

/** The user leaves a chat (messages.removeChatUser of themselves). */
class DialogsLeaveCmd(private val dialogId: Int, private val isAwaitNetwork: Boolean, private val changerTag: Any?) : BaseImEngineCmd<Boolean>() {
    override fun onExecute(env: ImEnvironment): Boolean {
        // If the call throws, the refetch is skipped and the exception leaves the command.
        env.apiManager.submitSync(ImApiMethodCmd("messages.removeChatUser", mapOf("chat_id" to dialogId - CHAT_BASE, "member_id" to env.member.id)))
        refreshDialog(env, dialogId, changerTag)
        return true
    }
}

/** The user comes back to a chat they left (messages.addChatUser of themselves). */
class DialogsReturnCmd(private val dialogId: Int, private val isAwaitNetwork: Boolean, private val changerTag: Any?) : BaseImEngineCmd<Boolean>() {
    override fun onExecute(env: ImEnvironment): Boolean {
        // The same call shape as leaving, with user_id in place of member_id.
        env.apiManager.submitSync(ImApiMethodCmd("messages.addChatUser", mapOf("chat_id" to dialogId - CHAT_BASE, "user_id" to env.member.id)))
        refreshDialog(env, dialogId, changerTag)
        return true
    }
}

/** Notifications of a dialog on or off (until a time; -1: for good): in the cache at once, on the server by a job. */
class DialogsNotificationChangeViaBgCmd private constructor(
    private val dialogId: Int,
    private val disabledUntil: Long,
    private val useSound: Boolean
) : BaseImEngineCmd<Unit>() {
    override fun onExecute(env: ImEnvironment) {
        // The cache and the event go first, with a null changer tag, so screens update before the
        // job is queued.
        changeDialog(env, dialogId, null) {
            it.notificationsDisabledUntil = disabledUntil
            it.notificationsIsUseSound = useSound
        }
        // Submitted even when the dialog was not cached, because changeDialog's return leaves only
        // that helper.
        env.jobManager.submit(DialogNotificationChangeJob(dialogId, disabledUntil, useSound))
    }

    /**
     * Defaults: dialog 0, notifications on (disabledUntil 0), sound on.
     */
    class Builder {
        private var dialogId = 0
        private var disabledUntil = 0L
        private var useSound = true

        fun dialogId(dialogId: Int) = apply { this.dialogId = dialogId }
        /** Enabled, or disabled until [disabledUntil]. */
        fun enabled(enabled: Boolean, disabledUntil: Long) = apply { this.disabledUntil = if (enabled) 0L else disabledUntil }
        fun useSound(useSound: Boolean) = apply { this.useSound = useSound }
        fun build() = DialogsNotificationChangeViaBgCmd(dialogId, disabledUntil, useSound)
    }
}

/** Whether a community may write to the user: in the cache, then on the server. */
class DialogsMsgReceiveEnabledChangeViaBgCmd private constructor(private val dialogId: Int, private val enabled: Boolean) : BaseImEngineCmd<Unit>() {
    override fun onExecute(env: ImEnvironment) {
        // The cache is written, and the event sent, before the server is asked.
        changeDialog(env, dialogId, null) { it.isMsgReceiveEnabled = enabled }
        if (enabled) {
            // The group id is the negated dialog id: dialog -42 gives group 42.
            env.apiManager.submitSync(MessagesAllowMessagesFromGroup.Builder().setGroupId(-dialogId).setAllow(true).build())
        } else {
            // Denying goes as a raw ImApiMethodCmd with the same negated id.
            env.apiManager.submitSync(ImApiMethodCmd("messages.denyMessagesFromGroup", mapOf("group_id" to -dialogId)))
        }
    }

    /**
     * Defaults: dialog 0, allow on.
     */
    class Builder {
        private var dialogId = 0
        private var enabled = true

        fun dialogId(dialogId: Int) = apply { this.dialogId = dialogId }
        fun enabled(enabled: Boolean) = apply { this.enabled = enabled }
        fun build() = DialogsMsgReceiveEnabledChangeViaBgCmd(dialogId, enabled)
    }
}
