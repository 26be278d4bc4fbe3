/*
 * Logs one event per share, named after the enum constant: MENU gives "IM.MSG_SHARE.MENU";
 * reportShare makes the same call.
 */
package com.vk.im.ui.reporters

import com.vk.analytics.eventtracking.VkTracker

/** How a message was shared. */
enum class ShareType { BUTTON, MENU }

/** Tells the app's tracker of what the user did with messages. */
object MsgActionReporter {
    fun onShare(type: ShareType) = VkTracker.logEvent("IM.MSG_SHARE." + type.name)

    fun reportShare(type: ShareType) = onShare(type)
}
