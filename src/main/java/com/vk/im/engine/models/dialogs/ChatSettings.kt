/*
 * Stores chat permissions as eight booleans followed by ownerId and membersCount. The membership
 * answers are derived from isEnabled.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer

/**
 * A dialog's chat settings that the cache keeps: whether the user can still write in it (and whether it is a channel);
 * for a chat, as its member sees it: its owner, member count and what the user may do there.
 */
data class ChatSettings @JvmOverloads constructor(
    val isEnabled: Boolean = true,
    val channel: Boolean = false,
    val ownerId: Int = 0,
    val membersCount: Int = 0,
    val isOwner: Boolean = false,
    val isKicked: Boolean = false,
    val canInvite: Boolean = false,
    val canChangeInfo: Boolean = false,
    val canChangePin: Boolean = false,
    val canSeeLink: Boolean = false
) : Serializer.StreamParcelableAdapter() {

    fun isChannel(): Boolean = channel

    /** The user is out of the chat (or channel). */
    val isLeft: Boolean get() = !isEnabled

    /**
     * isMember and isLeft both come from isEnabled alone, so they are always opposite.
     */
    val isMember: Boolean get() = isEnabled

    fun canSeeInviteLink(): Boolean = isMember && canSeeLink

    fun canLeave(): Boolean = isMember

    /** A user who left may come back; one who was removed may not. */
    fun canReturn(): Boolean = !isMember && !isKicked

    fun canInviteMembers(): Boolean = isMember && canInvite

    override fun serializeTo(s: Serializer) {
        // The booleans are written first, in this list's order, even though ownerId and
        // membersCount sit between them in the constructor.
        listOf(isEnabled, channel, isOwner, isKicked, canInvite, canChangeInfo, canChangePin, canSeeLink).forEach { s.writeBoolean(it) }
        s.writeInt(ownerId)
        s.writeInt(membersCount)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<ChatSettings>() {
            override fun create(s: Serializer): ChatSettings {
                val f = BooleanArray(8) { s.readBoolean() }
                // f holds the eight flags in write order, so f[0] is isEnabled and f[1] is
                // channel. The two ints come next, then f[2] to f[7] for isOwner through
                // canSeeLink. For example, a removed member is written with f[3] true, and
                // canReturn then gives false.
                return ChatSettings(f[0], f[1], s.readInt(), s.readInt(), f[2], f[3], f[4], f[5], f[6], f[7])
            }
            override fun newArray(size: Int) = arrayOfNulls<ChatSettings>(size)
        }
    }
}
