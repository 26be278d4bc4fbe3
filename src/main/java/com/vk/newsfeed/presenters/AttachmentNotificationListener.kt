/*
 * Routes notifications to the presenter: type 120 passes the attachment to onAttachmentAdded and
 * type 121 passes it to onAttachmentRemoved; any other type, and the extra argument, are ignored.
 */
package com.vk.newsfeed.presenters

import com.vk.attachpicker.events.NotificationListener
import com.vk.dto.common.Attachment

internal class AttachmentNotificationListener(private val presenter: EntriesListPresenter) :
    NotificationListener<Attachment> {
    override fun onNotification(type: Int, extra: Int, attachment: Attachment) {
        when (type) {
            120 -> presenter.onAttachmentAdded(attachment)
            121 -> presenter.onAttachmentRemoved(attachment)
            else -> {}
        }
    }
}
