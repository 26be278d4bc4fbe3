/*
 * Writes dialogs and their members into the cache. Each write runs inside a storage transaction,
 * so reading the stored dialog, changing it and putting it back lands whole. Each one writes only
 * when the result differs from what is stored, and returns whether it wrote.
 */
package com.vk.im.engine.internal.merge.dialogs

import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.dialogs.ChatSettings
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.merge.MergeTask
import com.vk.im.engine.internal.merge.messages.MsgPrepareUtils
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.Transaction
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogApiModel

/**
 * Stores a dialog as the server sent it, over the cached one (whose members stay); gives whether the stored
 * dialog changed.
 */
class DialogInfoMergeTask(private val dialog: DialogApiModel) : MergeTask<Boolean>() {
    override fun merge(env: ImEnvironment): Boolean = env.storageManager.execTransaction { sm ->
        val old = sm.dialogs.get(dialog.id)
        // Starting from a copy of the stored dialog keeps the fields the server does not send,
        // such as members.
        val merged = Dialog(dialog.id).apply {
            old?.let { copyFrom(it) }
            lastMsgVkId = dialog.lastMsgVkId
            // The weight never goes back. For example, a stored weight of 200000 and a last vk id
            // of 100 (weight 102400) keep 200000.
            weight = maxOf(weight, MsgPrepareUtils.weightOf(dialog.lastMsgVkId))
            readTillInMsgVkId = dialog.readTillInMsgVkId
            readTillOutMsgVkId = dialog.readTillOutMsgVkId
            countUnread = dialog.countUnread
            title = dialog.title
            pinnedMsg = dialog.pinnedMsg
            writePermission = dialog.writePermission
            // Rebuilt from the write permission, keeping the channel flag; server-sent settings on
            // the next line replace it.
            chatSettings = ChatSettings(dialog.writePermission == WritePermission.ENABLED, chatSettings.channel)
            // isOwner is true when the chat's owner id equals the signed-in member's id.
            dialog.chatSettings?.let { chatSettings = it.copy(isOwner = it.ownerId == env.member.id) }
        }
        // Relies on Dialog equality; a dialog the cache lacks (old is null) always differs, so it
        // is stored.
        if (merged != old) sm.dialogs.put(merged)
        merged != old
    }
}

/** Takes a member out of a chat's cached members; gives whether they were there. */
class DialogMemberRemoveMergeTask(private val dialogId: Int, private val member: Member) : MergeTask<Boolean>() {
    override fun merge(env: ImEnvironment): Boolean = env.storageManager.execTransaction { sm ->
        val dialog = sm.dialogs.get(dialogId) ?: return@execTransaction false
        // A copy, so that the stored dialog's list is not changed before it is put back; remove
        // drops only the first equal entry.
        val members = ArrayList(dialog.members)
        val removed = members.remove(member)
        if (removed) {
            dialog.members = members
            sm.dialogs.put(dialog)
        }
        removed
    }
}

/** Adds the task's member to its chat's cached members (the chat is stored if the cache lacks it). */
internal class AddMemberTransaction(private val task: DialogMemberAddMergeTask) : Transaction<Boolean> {
    override fun perform(sm: StorageManager): Boolean {
        // A chat the cache lacks is created from its id alone and stored with the member.
        val dialog = sm.dialogs.get(task.dialogId) ?: Dialog(task.dialogId)
        // A member already present returns false without a write.
        if (dialog.members.contains(task.member)) return false
        dialog.members = dialog.members + task.member
        sm.dialogs.put(dialog)
        return true
    }
}
