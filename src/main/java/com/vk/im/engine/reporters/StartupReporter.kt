/*
 * Sends one event to the environment's tracker with the number of stored messages. The count is
 * read from message storage at call time, and the event is logged with the once-per-day log type.
 */
package com.vk.im.engine.reporters

import com.vk.analytics.eventtracking.Event
import com.vk.im.engine.ImEnvironment

object StartupReporter {

    fun reportMessageCount(env: ImEnvironment) {
        env.config.tracker.track(Event.builder()
                                         .name("CRUCIAL.IM.MSG_COUNT")
                                         .param("count", env.storageManager.msgStorage.count())
                                         .logType(Event.LogType.ONCE_PER_DAY)
                                         .build())
    }

}
