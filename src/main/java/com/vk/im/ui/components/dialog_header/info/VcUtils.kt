/*
 * Derives what the header view shows from the component's state: the connection state, and a title
 * with a subtitle.
 */
package com.vk.im.ui.components.dialog_header.info

import com.vk.im.engine.models.SyncState
import com.vk.im.ui.R
import com.vk.core.util.AppContextHolder
import com.vk.im.ui.components.viewcontrollers.dialog_header.info.DialogInfo
import com.vk.im.ui.formatters.DisplayNameFormatter

/** The header's state as its view shows it. */
internal object VcUtils {

    /** The connection state, while the host says that syncing runs (else: connected, nothing to show). */
    fun getSyncState(state: State): SyncState = if (state.syncRunning) state.syncState else SyncState.CONNECTED

    /** Title; under it a chat's member count, a user's online state. */
    fun getDialogInfo(state: State): DialogInfo {
        val context = AppContextHolder.context
        // A null dialog gives an empty title and subtitle, and isChannel false.
        val dialog = state.dialog
        val profiles = state.profilesInfo.toSimpleInfo()
        val title = if (dialog == null) "" else DisplayNameFormatter().format(dialog, profiles)
        val subtitle = when {
            dialog == null -> ""
            // Example: a chat with 5 members picks the plural form for 5 and fills in 5. For a
            // non-chat, the subtitle is online or offline only when users holds a profile under
            // the dialog id; otherwise it is empty.
            dialog.isChat -> context.resources.getQuantityString(R.plurals.vkim_chat_members, dialog.chatSettings.membersCount, dialog.chatSettings.membersCount)
            else -> profiles.users.get(dialog.id)?.let { context.getString(if (it.online) R.string.vkim_online else R.string.vkim_offline) } ?: ""
        }
        return DialogInfo(title, subtitle, state.dialogId, dialog?.isChannel ?: false, profiles)
    }
}
