/*
 * Keeps a copy of a pinned message: its vk id, dialog, time, sender and user content. It can be
 * built from any Msg and written to a stream. serializeTo writes the fields in order and CREATOR
 * reads them back the same way, so the two must change together. The helpers read the attach list:
 * content and hasMedia look for a money request, and poll takes the first poll.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
import com.vk.dto.polls.Poll
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.content.MoneyRequest

/** A dialog's pinned message: a copy of the message's content. */
class PinnedMsg() : Serializer.StreamParcelableAdapter(), WithUserContent {
    var vkId: Int = 0
    var dialogId: Int = 0
    override var time: Long = 0L
    override var from: Member = Member()
    override var text: String = ""
    override var title: String = ""
    override var attachList: MutableList<Attach> = ArrayList()
    override var nestedList: MutableList<NestedMsg> = ArrayList()

    /**
     * Any Msg supplies the ids, the time and a rebuilt sender. Content comes only from a message
     * with user content, so a service message leaves the text, title and lists empty.
     */
    constructor(msg: Msg) : this() {
        vkId = msg.vkId
        dialogId = msg.dialogId
        time = msg.time
        from = Member(msg.from)
        if (msg is WithUserContent) {
            text = msg.text
            title = msg.title
            // New lists are built, so later edits to the source message's lists don't show here;
            // the elements themselves are shared.
            attachList = ArrayList(msg.attachList)
            nestedList = ArrayList(msg.nestedList)
        }
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(vkId)
        s.writeInt(dialogId)
        s.writeLong(time)
        s.writeStreamParcelable(from)
        s.writeString(text)
        s.writeString(title)
        s.writeStreamParcelableList(attachList)
        s.writeStreamParcelableList(nestedList)
    }

    /** The money request that the message carries (null: none). */
    val content: MoneyRequest? get() = attachList.filterIsInstance<AttachMoneyRequest>().firstOrNull()?.moneyRequest

    /**
     * True only when a money request attach is present, as found by content; other attaches don't
     * count.
     */
    fun hasMedia(): Boolean = content != null

    /** The message's poll (it must have one). */
    val poll: Poll get() = attachList.filterIsInstance<AttachPoll>().first().poll

    /**
     * Checks only the top-level nested messages for a REPLY.
     */
    fun hasReply(): Boolean = nestedList.any { it.type == NestedMsg.Type.REPLY }

    /**
     * Delegates to the interface's check for FWD nested messages.
     */
    fun hasFwd(): Boolean = hasFwdAttaches()

    override fun equals(other: Any?): Boolean = other is PinnedMsg && vkId == other.vkId &&
        dialogId == other.dialogId && time == other.time && from == other.from && text == other.text &&
        title == other.title && attachList == other.attachList && nestedList == other.nestedList

    /**
     * Hashes only the vk id and dialog id, both of which equals compares, so equal pins hash
     * alike.
     */
    override fun hashCode(): Int = 31 * vkId + dialogId

    override fun toString(): String = "PinnedMsg(vkId=$vkId, dialogId=$dialogId, text='$text')"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<PinnedMsg>() {
            // Reads the fields in serializeTo's order; a null string, sender or list throws
            // through !!.
            override fun create(s: Serializer) = PinnedMsg().apply {
                vkId = s.readInt()
                dialogId = s.readInt()
                time = s.readLong()
                from = s.readStreamParcelable<Member>(Member::class.java.classLoader)!!
                text = s.readString()!!
                title = s.readString()!!
                attachList = s.readArrayList<Attach>(Attach::class.java.classLoader)!!
                nestedList = s.readArrayList<NestedMsg>(NestedMsg::class.java.classLoader)!!
            }
            override fun newArray(size: Int) = arrayOfNulls<PinnedMsg>(size)
        }
    }
}
