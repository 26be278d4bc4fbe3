/*
 * Routes engine events to a DialogHeaderInfoComponent. Invalidation, sync-state and typing events
 * are always acted on. Dialog and profile updates are skipped when their cause is the same object
 * as DialogHeaderInfoComponent.lock.
 */
package com.vk.im.ui.components.dialog_header.info

import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.events.OnImEngineInvalidateEvent
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.events.OnSyncStateUpdateEvent
import com.vk.im.engine.events.OnTypingBeginEvent
import com.vk.im.engine.events.OnTypingEndEvent

import io.reactivex.functions.Consumer

class EventConsumer(private val component: DialogHeaderInfoComponent) : Consumer<Event> {
    override fun accept(event: Event) {
        when (event) {
            is OnImEngineInvalidateEvent -> component.reload()
            is OnCacheInvalidateEvent -> component.updateAllByCache()
            is OnSyncStateUpdateEvent -> component.onSyncStateChanged(event.state)
            is OnTypingBeginEvent -> component.addComposing(event.dialogId, event.composing)
            is OnTypingEndEvent -> component.removeComposing(event.dialogId, event.composing)
        }
        // This identity check comes after the first when, so the first group of events is handled
        // whatever its cause. Events matching neither when are ignored.
        if (DialogHeaderInfoComponent.lock === event.cause) return
        when (event) {
            is OnDialogUpdateEvent -> component.onDialogsChanged(event.dialogs)
            is OnProfilesUpdateEvent -> component.onProfilesChanged(event.profiles)
        }
    }
}
