/*
 * Holds the mutable per-session state of the bar component; the dialog id and bar are read live
 * from the wrapped DialogExt.
 */
package com.vk.im.ui.components.dialog_bar

import com.vk.im.engine.models.dialogs.DialogExt

class State(dialogExt: DialogExt) {
    val dialogId get() = dialogExt.dialog.id
    val bar get() = dialogExt.dialog.bar
    var isInitialized = false

    var isLoading = false
    var isUpdating = false

    var error: Throwable? = null

    val dialogExt: DialogExt = dialogExt
}
