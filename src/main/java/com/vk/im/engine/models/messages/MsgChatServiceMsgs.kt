/*
 * Defines chat service messages, each a Msg with one extra field: a pinned message's vk id, an
 * invited member, or a member who left or was removed. Each class writes its field after the base
 * ones and reads it back at that place. The Serializer constructor fills an empty instance from a
 * stream. copyFrom takes the extra field only when the source is of the same class, so copying
 * from a plain Msg leaves that field at its default.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

/** A chat's service message: a member pinned a message (its vk id). */
class MsgPin() : Msg() {
    var pinnedMsgVkId = 0

    constructor(s: Serializer) : this() {
        deserializeFrom(s)
    }

    override fun serializeToImpl(s: Serializer) {
        super.serializeToImpl(s)
        s.writeInt(pinnedMsgVkId)
    }

    override fun deserializeFromImpl(s: Serializer) {
        super.deserializeFromImpl(s)
        pinnedMsgVkId = s.readInt()
    }

    /**
     * Overridden so that the copy stays a MsgPin and keeps its pinned vk id.
     */
    override fun copy() = MsgPin().also { it.copyFrom(this) }

    override fun copyFrom(from: Msg) {
        super.copyFrom(from)
        if (from is MsgPin) pinnedMsgVkId = from.pinnedMsgVkId
    }

    /**
     * super.equals has already checked that other is of the same class, and && stops before the
     * cast when it is not.
     */
    override fun equals(other: Any?) = super.equals(other) && pinnedMsgVkId == (other as MsgPin).pinnedMsgVkId

    override fun hashCode() = 31 * super.hashCode() + pinnedMsgVkId

    companion object {
        @JvmField
        val CREATOR = MsgPinCreator()
    }
}

/** A chat's service message: a member invited another one. */
class MsgChatMemberInvite() : Msg() {
    var invited = Member()

    constructor(s: Serializer) : this() {
        deserializeFrom(s)
    }

    override fun serializeToImpl(s: Serializer) {
        super.serializeToImpl(s)
        s.writeStreamParcelable(invited)
    }

    override fun deserializeFromImpl(s: Serializer) {
        super.deserializeFromImpl(s)
        invited = s.readStreamParcelable<Member>(Member::class.java.classLoader)!!
    }

    override fun copy() = MsgChatMemberInvite().also { it.copyFrom(this) }

    override fun copyFrom(from: Msg) {
        super.copyFrom(from)
        // The invited member is rebuilt, so the copy doesn't share that object with its source.
        if (from is MsgChatMemberInvite) invited = Member(from.invited)
    }

    override fun equals(other: Any?) = super.equals(other) && invited == (other as MsgChatMemberInvite).invited

    override fun hashCode() = 31 * super.hashCode() + invited.hashCode()

    companion object {
        @JvmField
        val CREATOR = MsgChatMemberInviteCreator()
    }
}

/** A chat's service message: a member left the chat, or was removed from it ([member] is who went). */
class MsgChatMemberKick() : Msg() {
    var member = Member()

    constructor(s: Serializer) : this() {
        deserializeFrom(s)
    }

    override fun serializeToImpl(s: Serializer) {
        super.serializeToImpl(s)
        s.writeStreamParcelable(member)
    }

    override fun deserializeFromImpl(s: Serializer) {
        super.deserializeFromImpl(s)
        member = s.readStreamParcelable<Member>(Member::class.java.classLoader)!!
    }

    override fun copy() = MsgChatMemberKick().also { it.copyFrom(this) }

    override fun copyFrom(from: Msg) {
        super.copyFrom(from)
        if (from is MsgChatMemberKick) member = Member(from.member)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgChatMemberKick>() {
            // Goes through the Serializer constructor, which reads the base fields first and then
            // the member.
            override fun create(s: Serializer) = MsgChatMemberKick(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgChatMemberKick>(size)
        }
    }
}
