/*
 * Answers whether the current user may act on a dialog, using the dialog's peer type and chat
 * settings and the profile found under the dialog id. Each check returns false for a null dialog;
 * canManageDialog and canKickMember also return false for a null engine or profiles. canKickMember
 * adds one condition to canManageDialog.
 */
package com.vk.im.engine.utils

import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog

object DialogPermissionHelper {

    /**
     * Delegates to the package-level isDialogIdAllowed.
     */
    fun isDialogAllowed(dialogId: Int): Boolean {
        return isDialogIdAllowed(dialogId)
    }

    fun canManageDialog(imEngine: ImEngine?, dialog: Dialog?, profiles: ProfilesInfo?): Boolean {
        if (imEngine == null || dialog == null || profiles == null) {
            return false
        }
        // True only for an enabled user dialog that is not with the current member and whose
        // profile is not blocked.
        val isUserDialog = dialog.isPeerType(MemberType.USER)
        val isCurrentMember = dialog.isPeer(imEngine.currentMember)
        val profile: Profile? = profiles.findProfile(dialog.id)
        // A profile that is not found counts as not blocked.
        val isBlocked = profile?.isBlocked ?: false
        val isEnabled = dialog.chatSettings.isEnabled
        return isUserDialog && !isCurrentMember && !isBlocked && isEnabled
    }

    fun canKickMember(
            imEngine: ImEngine?,
            dialog: Dialog?,
            profiles: ProfilesInfo?
    ): Boolean {
        if (imEngine == null || dialog == null || profiles == null) {
            return false
        }
        val profile: Profile? = profiles.findProfile(dialog.id)
        // A profile that is not found counts as not kickable, so the result is false even when
        // management is allowed.
        val canBeKicked = profile?.canBeKicked ?: false
        return canManageDialog(imEngine, dialog, profiles) && canBeKicked
    }

    /** A chat that the user is in. */
    fun canLeave(imEngine: ImEngine?, dialog: Dialog?, profiles: ProfilesInfo?): Boolean =
        dialog != null && dialog.isChat && dialog.chatSettings.canLeave()

    /** A chat that the user left (and was not removed from). */
    fun canReturn(imEngine: ImEngine?, dialog: Dialog?, profiles: ProfilesInfo?): Boolean =
        dialog != null && dialog.isChat && dialog.chatSettings.canReturn()

}
