/*
 * Handles the long-poll event in which the user hides (filters out) a message. It reports that
 * messages changed, and on merge sets the stored message's hidden flag to true, finding the
 * message by msgId alone.
 */
package com.vk.im.engine.internal.longpoll.a

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollTask

/**
 * Событие вызывается когда пользователь скрыл (отфильтровал) сообщение из диалога.
 */
internal class MsgHiddenOnLpTask(
        private val env: ImEnvironment,
        private val dialogId: Int,
        private val msgId: Int)
    : LongPollTask() {

    override fun collectChanges(out: LongPollChanges) {
        out.setMsgsChanged(true)
    }

    override fun mergeUpdate(lpInfo: LongPollEntityInfo) {
        env.storage.messages.setMsgHidden(msgId, true)
    }

}
