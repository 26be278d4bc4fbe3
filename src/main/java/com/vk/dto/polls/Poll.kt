package com.vk.dto.polls

import com.vk.core.serialize.Serializer

/** A poll: ids, question, the number of votes, anonymity and whether it stands in a board topic. */
class Poll(
    val id: Int,
    val ownerId: Int,
    val question: String,
    val votesCount: Int,
    val isAnonymous: Boolean,
    val isBoard: Boolean
) : Serializer.StreamParcelableAdapter() {

    constructor(s: Serializer) : this(s.readInt(), s.readInt(), s.readString()!!, s.readInt(), s.readBoolean(), s.readBoolean())

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(question)
        s.writeInt(votesCount)
        s.writeBoolean(isAnonymous)
        s.writeBoolean(isBoard)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<Poll> = PollCreator()
    }
}
