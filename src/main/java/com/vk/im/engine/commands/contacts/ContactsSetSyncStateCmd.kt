/*
 * Writes a new contact sync state with the current time to storage, then emits a change event with
 * that state and changerTag.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.events.OnContactsSyncStateChangedEvent
import com.vk.im.engine.models.contacts.ContactSyncState

data class ContactsSetSyncStateCmd(
    val state: ContactSyncState,
    val changerTag: Any? = null
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        applySyncState(env)
    }

    fun applySyncState(env: ImEnvironment) {
        env.storageManager().contacts().setSyncState(state, env.currentTime())
        // The event is sent only after the storage write has returned, and it carries the caller's
        // changerTag unchanged.
        env.emitEvent(this, OnContactsSyncStateChangedEvent(state, changerTag))
    }

}
