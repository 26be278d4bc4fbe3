/*
 * Handles the long-poll event in which the current user leaves a dialog. It marks the dialog as
 * changed, asks for the dialog to be fetched when the batch lacks it, and on merge records the
 * current member's removal and then merges the dialog info. mergeUpdate relies on the missing
 * dialog having been supplied into lpInfo first.
 */
package com.vk.im.engine.internal.longpoll.a

import com.vk.core.extensions.notContainsKey
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.internal.merge.dialogs.DialogMemberRemoveMergeTask

/**
 * Событие вызывается когда используется выход из чата или беседы.
 */
internal class DialogLeaveLpTask(
        private val env: ImEnvironment,
        private val dialogId: Int) : LongPollTask() {

    override fun collectChanges(out: LongPollChanges) {
        out.addChangedDialog(dialogId)
    }

    override fun collectMissed(lpInfo: LongPollEntityInfo, out: LongPollEntityMissed) {
        // The dialog id is queued for fetching only when lpInfo has no entry for it.
        out.dialogs.addIf(dialogId, lpInfo.dialogs.notContainsKey(dialogId))
    }

    override fun mergeUpdate(lpInfo: LongPollEntityInfo) {
        val currentMember = env.member

        // Добавляем Msg о том, что currentMember покинул диалог
        val msgRemoveTask = DialogMemberRemoveMergeTask(dialogId, currentMember)
        msgRemoveTask.process(env)

        // The non-null assertion throws if lpInfo still has no dialog for this id.
        val dialog = lpInfo.dialogs.get(dialogId)!!
        val dialogTask = DialogInfoMergeTask(dialog)
        dialogTask.process(env)
    }

}
