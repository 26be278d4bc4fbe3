/*
 * Holds one session's mutable flags for DialogPinnedMsgComponent and the DialogExt that every
 * derived getter reads.
 */
package com.vk.im.ui.components.dialog_pinned_msg

import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.PinnedMsg

/**
 * The getters read dialogExt on each access, so assigning a new one updates them all.
 */
class State(var dialogExt: DialogExt) {
    var initialized = false
    /**
     * While true, cache, dialog and profile updates are skipped.
     */
    var initLoading = false
    var actualLoading = false
    var error: Throwable? = null
    var detachProgress = false
    var detachSubmitActive = false

    // Вспомогательные свойства
    val dialogId
        get() = dialogExt.dialog.id
    val profiles
        get() = dialogExt.profilesInfo
    val dialog
        get() = dialogExt.dialog
    val pinnedMsg
        get() = dialogExt.dialog.pinnedMsg
    val isPinnedMsgAttached
        get() = dialogExt.dialog.isPinnedMsgVisible
}
