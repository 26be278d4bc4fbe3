/*
 * Builds a share-screen entry for a dialog and picks its title by peer type.
 */
package com.vk.stories.dialogs

import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog

/** A dialog that a story can be sent to: its id, its title, and whether it is picked. */
data class StoryDialogItem(val dialogId: Int, val title: String, val checked: Boolean) {
    companion object {
        /** A chat keeps its title; a user's dialog is named after the user's profile. */
        fun create(dialog: Dialog, profiles: ProfilesSimpleInfo, checked: Boolean): StoryDialogItem {
            // A user dialog that is missing from profiles gets a null name.
            val name = if (dialog.peerType == PeerType.USER) profiles.users.get(dialog.id)?.name else dialog.title
            // An empty or missing name falls back to the dialog id as text, so dialog 12345 shows
            // as 12345.
            return StoryDialogItem(dialog.id, name?.takeIf { it.isNotEmpty() } ?: dialog.id.toString(), checked)
        }
    }
}
