/*
 * Defines member and peer kinds, and a Member value that pairs a MemberType with an id. Members
 * compare and hash by both fields. A Member is written to a Serializer as the type's id and then
 * the member id, and CREATOR reads them back in that order.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer

/** Kind of a member: who wrote, who is typing, who sits in a chat. */
enum class MemberType(val id: Int) {
    UNKNOWN(0),
    USER(1),
    GROUP(2),
    EMAIL(3),
    CONTACT(4);

    companion object {
        @JvmStatic
        fun fromId(id: Int): MemberType = values().firstOrNull { it.id == id } ?: UNKNOWN
    }
}

/** Kind of a dialog's peer. */
enum class PeerType {
    UNKNOWN,
    USER,
    GROUP,
    CHAT,
    EMAIL;

    companion object {
        /** Peer ids follow the API: chats from 2e9, groups below zero, e-mails below -2e9. */
        @JvmStatic
        fun fromPeerId(peerId: Int): PeerType = when {
            // The checks run top to bottom, so their order matters. -2000000001 fails this test
            // and reaches EMAIL before the GROUP test could claim it. 0 matches none and gives
            // UNKNOWN.
            peerId >= 2000000000 -> CHAT
            peerId < -2000000000 -> EMAIL
            peerId < 0 -> GROUP
            peerId > 0 -> USER
            else -> UNKNOWN
        }
    }
}

/** A user, group, e-mail or contact, named by its type and id. */
class Member(val type: MemberType, val id: Int) : Serializer.StreamParcelableAdapter() {

    constructor() : this(MemberType.UNKNOWN, 0)

    /** A plain id is a user (positive) or a group (negative). */
    constructor(id: Int) : this(if (id < 0) MemberType.GROUP else MemberType.USER, id)

    constructor(other: Member) : this(other.type, other.id)

    override fun serializeTo(s: Serializer) {
        // Type id first, then id; CREATOR must read in this order.
        s.writeInt(type.id)
        s.writeInt(id)
    }

    fun isType(type: MemberType): Boolean = this.type == type

    fun differsFrom(other: Member): Boolean = this != other

    override fun equals(other: Any?): Boolean = other is Member && type == other.type && id == other.id

    /**
     * Uses the same two fields as equals, so equal members hash alike.
     */
    override fun hashCode(): Int = 31 * type.hashCode() + id

    override fun toString(): String = "Member(type=$type, id=$id)"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Member>() {
            // Kotlin evaluates arguments left to right, so the first int read is the type and the
            // second the id, matching serializeTo.
            override fun create(s: Serializer) = Member(MemberType.fromId(s.readInt()), s.readInt())
            override fun newArray(size: Int) = arrayOfNulls<Member>(size)
        }
    }
}
