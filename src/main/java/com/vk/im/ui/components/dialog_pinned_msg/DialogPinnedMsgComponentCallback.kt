package com.vk.im.ui.components.dialog_pinned_msg

import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.messages.PinnedMsg

/** What the pinned message banner tells its host (each call does nothing unless the host overrides it). */
interface DialogPinnedMsgComponentCallback {
    /** The pinned message was tapped. */
    fun a(pinnedMsg: PinnedMsg, profiles: ProfilesInfo) {}

    /** The dialog's pinned message or its visibility changed ([selfChanged]: by this banner). */
    fun a(selfChanged: Boolean, oldPinnedMsg: PinnedMsg?, oldIsAttached: Boolean, newPinnedMsg: PinnedMsg?, newIsAttached: Boolean) {}

    /** The first load gave the pinned message (null: none) and whether it shows. */
    fun a(pinnedMsg: PinnedMsg?, isAttached: Boolean) {}

    /** The first load started. */
    fun onLoadStarted() {}

    /** A detach started (asked or sent) or ended. */
    fun a(isDetachActive: Boolean) {}
}
