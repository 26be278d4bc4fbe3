/*
 * Matches notifications whose id equals the id of the notification given at construction; a null
 * one matches nothing.
 */
package com.vk.newsfeed.presenters

import com.dalsaza.lite.data.UserNotification

internal class UserNotificationMatcher(private val eventArgs: UserNotification?) : (UserNotification) -> Boolean {
    override fun invoke(notification: UserNotification): Boolean {
        return eventArgs != null && notification.id == eventArgs.id
    }
}
