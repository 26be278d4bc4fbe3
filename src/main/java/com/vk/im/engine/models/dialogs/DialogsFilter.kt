/*
 * Names the three choices for narrowing a dialogs list.
 */
package com.vk.im.engine.models.dialogs

/** Which dialogs a list shows: all, those with unread messages, or message requests. */
enum class DialogsFilter {
    ALL,
    ONLY_UNREAD,
    ONLY_REQUESTS
}
