/*
 * Routes events from the IM engine stream to the dialogs list presenter. accept makes two passes
 * over each event. The first pass handles invalidations, message changes and request count updates
 * for every event. The second handles ordering, removal, dialog, profile and typing events, but
 * only when the event's actor differs from the presenter's current dialog. Event types that match
 * neither pass are ignored.
 */
package com.vk.im.ui.components.dialogs_list

import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnDialogMigrateEvent
import com.vk.im.engine.events.OnDialogOrderUpdateEvent
import com.vk.im.engine.events.OnDialogRemoveEvent
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.events.OnDialogsCountUpdateEvent
import com.vk.im.engine.events.OnImEngineInvalidateEvent
import com.vk.im.engine.events.OnMsgDeleteEvent
import com.vk.im.engine.events.OnMsgEditEvent
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.events.OnTypingBeginEvent
import com.vk.im.engine.events.OnTypingEndEvent
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.utils.collection.toCollection
import io.reactivex.functions.Consumer

/**
 * Holds no state of its own; every call goes straight to the presenter given at construction.
 */
class EventConsumer(private val presenter: DialogsListPresenter) : Consumer<Event> {
    override fun accept(event: Event) {
        // base events
        when (event) {
            is OnImEngineInvalidateEvent -> presenter.onImEngineInvalidate()
            is OnCacheInvalidateEvent -> presenter.reload(event)
            is OnDialogMigrateEvent -> presenter.reload(event)
            is OnMsgUpdateEvent -> presenter.updateMsgs(event, event.msgIds.toCollection())
            is OnMsgEditEvent -> presenter.updateMsgs(event, event.getMsgLocalId().toCollection())
            is OnMsgDeleteEvent -> presenter.updateMsgs(event, event.msgLocalIds.toCollection())
            is OnDialogsCountUpdateEvent -> if (event.filter == DialogsFilter.ONLY_REQUESTS) {
                // Count updates for other filters do nothing here; only the requests filter
                // triggers a full reload.
                presenter.reload(event)
            }
        }

        // cur dialog skip events
        if (presenter.currentDialogId() == event.actorId) {
            // Events from the current dialog's actor stop here, after the first pass has already
            // handled them.
            return
        }

        when (event) {
            is OnDialogOrderUpdateEvent -> presenter.updateOrder(event, event.srcOrder, event.destOrder, false)
            is OnDialogRemoveEvent -> presenter.reload(event)
            is OnDialogUpdateEvent -> presenter.updateDialogs(event.dialogs)
            is OnProfilesUpdateEvent -> presenter.updateProfiles(event.profiles)
            is OnTypingBeginEvent -> presenter.onTypingBegin(event.dialogId, event.member)
            is OnTypingEndEvent -> presenter.onTypingEnd(event.dialogId, event.member)
        }
    }
}
