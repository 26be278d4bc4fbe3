package com.vk.im.engine.internal.server_events_manager

import com.vk.im.engine.ImEnvironment

/**
 * Accepts every task: it never throws and adds nothing to the required info.
 */
object ServerEventTaskValidator {
    fun validate(task: ServerEventTask, env: ImEnvironment, required: RequiredInfo) {
        // Nothing is required by default
    }
}
