/*
 * Implemented by NewChatComponent; NewChatAdapter reports through it each title edit and each user
 * picked or unpicked.
 */
package com.vk.im.ui.components.new_chat

import com.vk.im.engine.models.users.User

/** The new chat's edits: its title, a user picked or dropped. */
interface VcCallback {
    fun onTitleChanged(title: String)
    fun onUserClick(user: User)
}
