/*
 * Models a message embedded inside another, either forwarded or replied to, and moves it through
 * Serializer streams. It can be built from a full Msg, copied from another NestedMsg, or read back
 * from a stream. Every path makes a new sender Member and new attachment and nested lists, but the
 * list elements themselves are shared. Nesting is recursive: nestedList holds further NestedMsg
 * objects, and they are serialized, compared and hashed along with their parent.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.WithLocalId
import com.vk.im.engine.models.attaches.Attach

class NestedMsg : Serializer.StreamParcelableAdapter, WithUserContent, WithLocalId {
    override var localId = 0

    var vkId = 0

    var type = Type.FWD

    override var time = 0L

    override var from = Member()

    override var text = ""

    override var title = ""

    override var attachList: MutableList<Attach> = ArrayList()

    override var nestedList: MutableList<NestedMsg> = ArrayList()

    constructor()

    private constructor(s: Serializer) {
        readFrom(s)
    }

    /**
     * Always copies ids, sender and time. Text, title and lists are copied only when the source
     * Msg implements WithUserContent; otherwise they keep their empty defaults.
     */
    constructor(from: Msg, type: Type) {
        this.type = type
        localId = from.localId
        vkId = from.vkId
        this.from = Member(from.from)
        time = from.time
        if (from is WithUserContent) {
            text = from.text
            title = from.title
            // A new ArrayList holding the same Attach objects, so adding to one list does not
            // change the other, but edits to a shared attachment show in both.
            attachList = ArrayList(from.attachList)
            nestedList = ArrayList(from.nestedList)
        }
    }

    constructor(copyFrom: NestedMsg) {
        copyFrom(copyFrom)
    }

    /**
     * The field order must match serializeTo exactly: type id, localId, vkId, sender, time, text,
     * title, attachments, nested messages.
     */
    private fun readFrom(s: Serializer) {
        // Throws IllegalArgumentException if the stored type id is neither 1 nor 2.
        type = Type.fromId(s.readInt())
        localId = s.readInt()
        vkId = s.readInt()
        from = s.readStreamParcelable<Member>(Member::class.java.classLoader)!! as Member
        time = s.readLong()
        text = s.readString()!!
        title = s.readString()!!
        attachList = s.readArrayList(Attach::class.java.classLoader)!!
        nestedList = s.readArrayList(NestedMsg::class.java.classLoader)!!
    }

    fun copy() = NestedMsg(this)

    /**
     * Replaces every field of this object; the sender is a new Member and the lists are new
     * ArrayLists, but the elements are the same objects as in the source.
     */
    fun copyFrom(from: NestedMsg) {
        type = from.type
        localId = from.localId
        vkId = from.vkId
        this.from = Member(from.from)
        time = from.time
        text = from.text
        title = from.title
        attachList = ArrayList(from.attachList)
        nestedList = ArrayList(from.nestedList)
    }

    override fun serializeTo(s: Serializer) {
        // Writes the enum's numeric id rather than its ordinal, so the stream does not depend on
        // the order of the constants.
        s.writeInt(type.getId())
        s.writeInt(localId)
        s.writeInt(vkId)
        s.writeStreamParcelable(from)
        s.writeLong(time)
        s.writeString(text)
        s.writeString(title)
        s.writeStreamParcelableList(attachList)
        s.writeStreamParcelableList(nestedList)
    }

    /**
     * Compares every field, including the lists, whose elements are checked in order through their
     * own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is NestedMsg) {
            return false
        }

        if (type != other.type) {
            return false
        }
        if (localId != other.localId) {
            return false
        }
        if (vkId != other.vkId) {
            return false
        }
        if (from != other.from) {
            return false
        }
        if (text != other.text) {
            return false
        }
        if (title != other.title) {
            return false
        }
        if (attachList != other.attachList) {
            return false
        }
        if (nestedList != other.nestedList) {
            return false
        }
        if (time != other.time) {
            return false
        }

        return true
    }

    /**
     * Hashes the same fields that equals compares, each step combining as result * 31 + next field
     * hash.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + localId.hashCode()
        result = 31 * result + vkId.hashCode()
        result = 31 * result + from.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + attachList.hashCode()
        result = 31 * result + nestedList.hashCode()
        result = 31 * result + time.hashCode()
        return result
    }

    /**
     * Leaves text and title out of the output.
     */
    override fun toString() =
        "NestedMsg(type=$type, localId=$localId, vkId=$vkId, from=$from, attachList=$attachList, nestedList=$nestedList, time=$time)"

    /**
     * The ids are stored in serialized data, so changing FWD=1 or REPLY=2 would make streams
     * already written read back as the wrong type or fail.
     */
    enum class Type(private val id: Int) {
        FWD(1),
        REPLY(2);

        fun getId() = id

        companion object {
            /**
             * Cached once because values() returns a new array on each call.
             */
            private val VALUES = Type.values()

            /**
             * Searches the constants by id; for example fromId(2) gives REPLY, while fromId(3)
             * throws with the message "Unknown id=3".
             */
            fun fromId(id: Int): Type {
                return VALUES.find { it.id == id }
                        ?: throw IllegalArgumentException("Unknown id=$id")
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<NestedMsg>() {
            override fun create(s: Serializer) = NestedMsg(s)
            override fun newArray(size: Int) = arrayOfNulls<NestedMsg>(size)
        }
    }
}
