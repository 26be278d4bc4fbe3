/*
 * Represents a message that carries a changed chat title on top of the base Msg fields. Copying,
 * serializing and equality each run the base Msg step first and then handle chatTitle, so the
 * stream holds the base fields followed by the title.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

class MsgChatTitleUpdate : Msg {
    var chatTitle = ""

    constructor()

    private constructor(s: Serializer) {
        deserializeFrom(s)
    }

    constructor(copyFrom: MsgChatTitleUpdate) {
        copyFrom(copyFrom)
    }

    override fun copy() = MsgChatTitleUpdate(this)

    /**
     * Calls the base copy first so the inherited fields are filled before chatTitle is replaced.
     */
    fun copyFrom(from: MsgChatTitleUpdate) {
        super.copyFrom(from)
        chatTitle = from.chatTitle
    }

    override fun serializeToImpl(s: Serializer) {
        super.serializeToImpl(s)
        s.writeString(chatTitle)
    }

    /**
     * Must read in the same order serializeToImpl writes; a null title read from the stream throws
     * through the !!.
     */
    override fun deserializeFromImpl(s: Serializer) {
        super.deserializeFromImpl(s)
        chatTitle = s.readString()!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MsgChatTitleUpdate) {
            return false
        }
        if (!super.equals(other)) {
            return false
        }

        if (chatTitle != other.chatTitle) {
            return false
        }

        return true
    }

    /**
     * Folds chatTitle into the base hash with the multiplier 31, matching the fields that equals
     * compares.
     */
    override fun hashCode() = 31 * super.hashCode() + chatTitle.hashCode()

    override fun toString() = "MsgChatTitleUpdate(chatTitle='$chatTitle') ${super.toString()}"

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<MsgChatTitleUpdate> = Creator()
    }
}
