/*
 * Mutable state holder for the chat settings screen. It keeps busy, editing, refreshing and loaded
 * flags, the last error, admin status, the member list and a DialogExt. The dialog and profiles
 * are read through that DialogExt rather than stored separately.
 */
package com.vk.im.ui.components.chat_settings

import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogMembersList

class State {

    var isBusy = false
    var isEditing = false
    var isRefreshing = false
    var isLoaded = false
    var error: Throwable
    var isAdmin = false
    var members: DialogMembersList
    var dialogExt: DialogExt

    val dialog: Dialog
        get() = dialogExt.dialog

    val profilesInfo: ProfilesInfo
        get() = dialogExt.profilesInfo

    /**
     * A chat with no chatSettings loaded yet counts as new.
     */
    val isNewChat: Boolean
        get() = dialog.isChat && dialog.chatSettings == null

    constructor(dialogId: Int) {
        dialogExt = DialogExt(dialogId)
        members = DialogMembersList()
        // A plain Throwable fills the non-null error field until a real error is stored.
        error = Throwable()
    }

    /**
     * Runs the id constructor first for empty members and the default error, then replaces the
     * fresh DialogExt with the one passed in.
     */
    constructor(dialogExt: DialogExt) : this(dialogExt.dialog.id) {
        this.dialogExt = dialogExt
    }

}
