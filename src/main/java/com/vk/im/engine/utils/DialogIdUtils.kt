package com.vk.im.engine.utils

import com.vk.im.engine.models.PeerType

/** Whether the messenger can open a dialog with this peer id: a user, a group, a chat or an e-mail. */
fun isDialogIdAllowed(dialogId: Int): Boolean = PeerType.fromPeerId(dialogId) != PeerType.UNKNOWN
