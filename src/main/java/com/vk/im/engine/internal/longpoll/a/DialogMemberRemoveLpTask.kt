/*
 * Handles the long-poll event in which some member leaves a chat. Only mergeUpdate is overridden,
 * so reporting changes and collecting missing entities are left to LongPollTask, and the merge
 * just records the given member's removal from the dialog.
 */
package com.vk.im.engine.internal.longpoll.a

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogMemberRemoveMergeTask
import com.vk.im.engine.models.Member

/**
 * Событие вызывается когда кто-то покидает чат или беседу.
 */
internal class DialogMemberRemoveLpTask(
        private val env: ImEnvironment,
        private val dialogId: Int,
        private val member: Member) : LongPollTask() {

    override fun mergeUpdate(lpInfo: LongPollEntityInfo) {
        val task = DialogMemberRemoveMergeTask(dialogId, member)
        task.process(env)
    }

}
