/*
 * Models a user profile as a data class that writes its fields to a stream and reads them back in
 * the same order. It fills the Profile contract with a fixed USER type, availability that is
 * always true, and a name built from both name parts.
 */
package com.vk.im.engine.models.users

import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.core.serialize.Serializer

/** A user profile: name, online state and the time it was last seen. */
data class User(
    private val userId: Int,
    val firstName: String = "",
    val lastName: String = "",
    var online: Boolean = false,
    var lastSeen: Long = 0L,
    override val isBlocked: Boolean = false,
    override val canBeKicked: Boolean = false
) : Serializer.StreamParcelableAdapter(), Profile {
    override fun getId(): Int = userId
    override fun isAvailable(): Boolean = true
    override val type: MemberType get() = MemberType.USER
    /**
     * trim drops the space when one part is empty, so an empty last name gives just the first
     * name.
     */
    override val name: String get() = "$firstName $lastName".trim()

    override fun serializeTo(s: Serializer) {
        s.writeInt(userId)
        s.writeString(firstName)
        s.writeString(lastName)
        s.writeBoolean(online)
        s.writeLong(lastSeen)
        s.writeBoolean(isBlocked)
        s.writeBoolean(canBeKicked)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<User>() {
            // Arguments are read left to right, which matches both serializeTo's write order and
            // the constructor's parameter order.
            override fun create(s: Serializer) =
                User(s.readInt(), s.readString()!!, s.readString()!!, s.readBoolean(), s.readLong(), s.readBoolean(), s.readBoolean())
            override fun newArray(size: Int) = arrayOfNulls<User>(size)
        }
    }
}
