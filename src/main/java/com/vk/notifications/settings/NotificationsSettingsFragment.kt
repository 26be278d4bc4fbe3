package com.vk.notifications.settings

import com.vk.dto.notifications.settings.NotificationSettingsCategory
import io.reactivex.functions.Consumer

class NotificationsSettingsFragment
{
    class CategoryHolder(val category: NotificationSettingsCategory)

    class Placeholder

    // Discards every error passed to it, a null one included, and does nothing else.
    private object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(error: Throwable?) {
        }
    }
}
