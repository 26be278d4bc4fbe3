/*
 * On notification type 106, reloads the presenter's pagination helper if it has one; every other
 * type, the extra and the info are ignored.
 */
package com.vk.newsfeed.presenters

import com.vk.attachpicker.events.NotificationListener
import com.vk.lists.PaginationHelper

internal class RefreshNotificationListener(private val presenter: NewsfeedPresenter) :
    NotificationListener<Any?> {
    override fun onNotification(type: Int, extra: Int, info: Any?) {
        if (type == 106) {
            val helper: PaginationHelper? = presenter.paginationHelper
            if (helper != null) {
                helper.reload()
            }
        }
    }
}
