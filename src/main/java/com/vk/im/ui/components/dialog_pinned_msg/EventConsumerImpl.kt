/*
 * Forwards ImEngine events to the DialogPinnedMsgComponent handler for each event type; the
 * component subscribes it in startWithDialog and observes on the main thread.
 */
package com.vk.im.ui.components.dialog_pinned_msg

import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.events.OnImEngineInvalidateEvent
import com.vk.im.engine.events.OnProfilesUpdateEvent
import io.reactivex.functions.Consumer

class EventConsumerImpl(private val component: DialogPinnedMsgComponent) : Consumer<Event> {

    override fun accept(event: Event) {
        // Any other event type matches no branch and is ignored.
        when (event) {
            is OnImEngineInvalidateEvent -> {
                component.onInvalidate()
            }
            is OnCacheInvalidateEvent -> {
                component.onCacheInvalidate()
            }
            is OnDialogUpdateEvent -> {
                // The cause is the changer tag that the component compares with its own TAG.
                component.onDialogsUpdated(event.dialogs, event.cause)
            }
            is OnProfilesUpdateEvent -> {
                component.onProfilesUpdated(event.profiles)
            }
        }
    }
}
