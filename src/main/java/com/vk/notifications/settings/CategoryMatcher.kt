/*
 * Tests whether a settings list item holds a category with the same id as the given one.
 */
package com.vk.notifications.settings

import com.vk.dto.notifications.settings.NotificationSettingsCategory

internal class CategoryMatcher(private val category: NotificationSettingsCategory) : (NotificationsSettingsAdapter.Item) -> Boolean {
    override fun invoke(item: NotificationsSettingsAdapter.Item): Boolean {
        val itemCategory = item.category
        // Items without a category never match.
        return itemCategory != null && itemCategory.id == category.id
    }
}
