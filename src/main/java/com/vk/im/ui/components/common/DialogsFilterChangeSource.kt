/*
 * Names where a dialogs list's filter change came from.
 */
package com.vk.im.ui.components.common

/** Where the user changed a dialogs list's filter. */
enum class DialogsFilterChangeSource {
    EMPTY_VIEW
}
