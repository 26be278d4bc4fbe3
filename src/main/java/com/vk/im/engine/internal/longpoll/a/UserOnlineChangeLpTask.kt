/*
 * Handles the long-poll event in which a user goes online or offline. It reports the user id and
 * online state as a change, and on merge stores that state together with the event timestamp in
 * users storage.
 */
package com.vk.im.engine.internal.longpoll.a

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.models.events.UserOnlineChangeLpEvent

/**
 * Событие вызывается когда пользователь зашел в сеть или вышел из сети.
 */
internal class UserOnlineChangeLpTask(
        private val env: ImEnvironment,
        private val ev: UserOnlineChangeLpEvent)
    : LongPollTask() {

    override fun collectChanges(out: LongPollChanges) {
        out.addOnlineChange(ev.userId, ev.online)
    }

    override fun mergeUpdate(lpInfo: LongPollEntityInfo) {
        val s = env.storage.users
        s.updateOnline(ev.userId, ev.online, ev.timestamp)
    }

}
