/*
 * Matches the list item whose do-not-disturb category has the type do_not_disturb.
 */
package com.vk.notifications.settings

internal object DoNotDisturbItemMatcher : (NotificationsSettingsAdapter.Item) -> Boolean {
    override fun invoke(item: NotificationsSettingsAdapter.Item): Boolean = item.doNotDisturbCategory?.type == "do_not_disturb"
}
