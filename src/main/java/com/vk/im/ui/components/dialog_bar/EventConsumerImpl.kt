/*
 * Routes engine events to the bar component: engine invalidation restarts it, cache invalidation
 * reloads from cache, and a dialog update passes its dialog map on; any other event is ignored.
 */
package com.vk.im.ui.components.dialog_bar

import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.events.OnImEngineInvalidateEvent

import io.reactivex.functions.Consumer

class EventConsumerImpl(private val component: DialogBarComponent) : Consumer<Event> {
    override fun accept(e: Event) {
        when (e) {
            is OnImEngineInvalidateEvent -> {
                component.onImEngineInvalidate()
            }
            is OnCacheInvalidateEvent -> {
                component.updateAllByCache()
            }
            is OnDialogUpdateEvent -> {
                component.onDialogsUpdated(e.dialogs)
            }
        }
    }
}
