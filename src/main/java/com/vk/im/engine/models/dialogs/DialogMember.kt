/*
 * Holds one chat member's record (who the member is, who invited them, when they joined, and their
 * admin and kick rights) and moves it through Serializer streams. The private stream constructor
 * reads the fields in the same order serializeTo writes them.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType

data class DialogMember(
    val member: Member = Member(),
    val invitedBy: Member = Member(),
    val joinDate: Long = 0L,
    val isAdmin: Boolean = false,
    val canKick: Boolean = false
) : Serializer.StreamParcelableAdapter() {
    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<DialogMember>() {
            override fun create(s: Serializer) = DialogMember(s)
            override fun newArray(size: Int) = arrayOfNulls<DialogMember>(size)
        }
    }

    /**
     * Delegates to member, so it always matches the wrapped member's current type.
     */
    val memberType: MemberType
        get() = member.type

    val memberId: Int
        get() = member.id

    /**
     * Reads both Member values before the long and the two booleans; a null Member throws through
     * the !! instead of falling back to the default Member().
     */
    private constructor(s: Serializer) : this(
        s.readStreamParcelable<Member>(Member::class.java.classLoader)!! as Member,
        s.readStreamParcelable<Member>(Member::class.java.classLoader)!! as Member,
        s.readLong(),
        s.readBoolean(),
        s.readBoolean()
    )

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(member)
        s.writeStreamParcelable(invitedBy)
        s.writeLong(joinDate)
        s.writeBoolean(isAdmin)
        s.writeBoolean(canKick)
    }
}
