/*
 * A chat is named by its own title, and a one-to-one dialog or a member by the user entry in the
 * profiles map under its id.
 */
package com.vk.im.ui.formatters

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog

/**
 * The name a dialog or a member goes by: a chat's title; else the profile's name from [info]
 * (empty while the profile is not loaded).
 */
class DisplayNameFormatter {

    fun format(dialog: Dialog, info: ProfilesSimpleInfo): String =
        if (dialog.isChat()) dialog.getTitle() ?: "" else info.users.get(dialog.getId())?.name ?: ""

    fun format(member: Member, info: ProfilesSimpleInfo): String = info.users.get(member.id)?.name ?: ""
}
