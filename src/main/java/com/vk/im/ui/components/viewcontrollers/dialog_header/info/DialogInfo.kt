package com.vk.im.ui.components.viewcontrollers.dialog_header.info

import com.vk.im.engine.models.ProfilesSimpleInfo

/** What the header shows of a dialog: its title, what stands under it, the avatar's id, whether it is a channel; and the profiles it names. */
class DialogInfo(val title: CharSequence, val subtitle: CharSequence, val avatarId: Int, val isChannel: Boolean, val profiles: ProfilesSimpleInfo)
