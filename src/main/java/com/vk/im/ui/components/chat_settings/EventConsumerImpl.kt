/*
 * Routes IM engine events to the matching ChatSettingsComponent handlers by event type. Profile
 * and dialog updates pass their payloads along, while the two invalidate events carry none.
 */
package com.vk.im.ui.components.chat_settings

import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.events.OnImEngineInvalidateEvent
import com.vk.im.engine.events.OnProfilesUpdateEvent
import io.reactivex.functions.Consumer

class EventConsumerImpl(private val component: ChatSettingsComponent,
                        private val dialogId: Int)
    : Consumer<Event> {

    /**
     * Events of any other type fall through the when and are ignored.
     */
    override fun accept(event: Event) {
        when (event) {
            is OnImEngineInvalidateEvent -> component.handleEngineInvalidate()
            is OnCacheInvalidateEvent -> component.handleCacheInvalidate()
            is OnProfilesUpdateEvent -> component.handleProfilesUpdate(event.profiles)
            is OnDialogUpdateEvent -> component.handleDialogsUpdate(event.dialogs)
        }
    }

}
