/*
 * Wraps a chat's member list, which is empty by default, and gives its length.
 */
package com.vk.im.engine.models.dialogs

/** A chat's members as the chat settings list them. */
class DialogMembersList @JvmOverloads constructor(val members: List<DialogMember> = emptyList()) {
    fun size(): Int = members.size
}
