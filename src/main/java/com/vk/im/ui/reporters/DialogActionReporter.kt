/*
 * Sends dialog-action analytics events; markPending arms a token that reportSuccess clears after
 * sending its event, so reportCanceled reports only when markPending ran with no success since.
 */
package com.vk.im.ui.reporters

import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker
import com.vk.im.ui.components.common.DialogAction

object DialogActionReporter {

    private var pendingToken: Any? = null

    fun markPending() {
        pendingToken = Any()
    }

    fun reportSuccess(action: DialogAction, fromDialogsList: Boolean) {
        pendingToken = null
        val event = Event.builder()
            .setEventId("IM.DIALOG_ACTION.SUCCEED")
            .setParam("action", action)
            .setParam("from_dialogs_list", fromDialogsList)
            .build()
        VkTracker.instantReport(event)
    }

    fun reportCanceled() {
        if (pendingToken != null) {
            VkTracker.instantReport("IM.DIALOG_ACTION.CANCELED")
            // Clearing here makes repeated cancel calls report once.
            pendingToken = null
        }
    }
}
