/*
 * Routes engine events to a message list component as an RxJava Consumer, with each event type
 * choosing one component call. Engine invalidation, cache invalidation and dialog updates are
 * handled whatever their cause. Every other type is skipped when its cause equals the component's
 * tag. Message add and send events apply only when their dialog id equals the component's current
 * dialog id.
 */
package com.vk.im.ui.components.msg_list

import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnAttachUpdateEvent
import com.vk.im.engine.events.OnAttachUploadDoneEvent
import com.vk.im.engine.events.OnAttachUploadProgressEvent
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.events.OnDialogsDeleteForAllFlagUpdateEvent
import com.vk.im.engine.events.OnImEngineInvalidateEvent
import com.vk.im.engine.events.OnMsgAddEvent
import com.vk.im.engine.events.OnMsgSendEvent
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.events.OnProfilesUpdateEvent

import io.reactivex.functions.Consumer

internal class OnEventConsumer(
        private val component: MsgListComponent
) : Consumer<Event> {

    override fun accept(event: Event) {
        // Read once before dispatch, so every dialog check in this call compares against the same
        // value.
        val dialogId = component.getStateDialogId()

        if (event is OnImEngineInvalidateEvent) {
            component.restartObserving()
        } else if (event is OnCacheInvalidateEvent) {
            component.refreshAllViaCache(event)
        } else if (event is OnDialogUpdateEvent) {
            component.onDialogsUpdated(event.dialogs)
        }

        // Events that this list caused itself stop here, so the handlers below only react to changes
        // from other sources.
        if (event.cause == component.getComponentTag()) {
            return
        }

        if (event is OnAttachUploadProgressEvent) {
            component.updateUploadProgress(event.localId, event.completed, event.total)
        } else if (event is OnAttachUploadDoneEvent) {
            component.onAttachUploadDone(event.localId)
        } else if (event is OnProfilesUpdateEvent) {
            component.onProfilesUpdated(event.profiles)
        } else if (event is OnAttachUpdateEvent) {
            component.updateAttach(event, event.attach)
        } else if (event is OnMsgAddEvent) {
            if (dialogId == event.dialogId) {
                component.reloadMsgs(event, event.msgIds)
            }
        } else if (event is OnMsgUpdateEvent) {
            // The map is keyed by dialog id, and a null lookup means this update touched no
            // messages in the shown dialog, so nothing is done.
            val msgs = event.msgIdsByDialog[dialogId]
            if (msgs != null) {
                component.updateMsgs(event, msgs)
            }
        } else if (event is OnMsgSendEvent) {
            if (dialogId == event.dialogId) {
                // The single sent message is wrapped in a list to fit the component's list-based
                // method.
                component.addMsgsFromSend(event, listOf(event.msg))
            }
        } else if (event is OnDialogsDeleteForAllFlagUpdateEvent){
            // A delete-for-all flag change triggers the same full cache refresh as cache
            // invalidation, but only when another source caused it.
            component.refreshAllViaCache(event)
        }
    }

}
