/*
 * Defines money-request content. MoneyRequest is the interface that every request shares,
 * MoneyAmount pairs a value with a currency, and MoneyRequestChat is the chat form that can be
 * streamed. serializeTo writes each MoneyAmount flattened into a long followed by its currency
 * string, and CREATOR rebuilds the two amounts from those pairs in the same order.
 */
package com.vk.im.engine.models.content

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

/** An amount of money in a currency. */
data class MoneyAmount(val value: Long, val currency: String)

/** A request for money that a message carries. */
interface MoneyRequest : Serializer.StreamParcelable {
    val id: Int
    val ownerId: Int
    val isCompleted: Boolean
}

/** A request for money in a chat: several members pay up to a total (or without limit). */
data class MoneyRequestChat(
    override val id: Int,
    override val ownerId: Int,
    val dialogId: Int,
    override val isCompleted: Boolean = false,
    val isUnlimited: Boolean = false,
    val transferredAmount: MoneyAmount = MoneyAmount(0, ""),
    val totalAmount: MoneyAmount = MoneyAmount(0, ""),
    val payersCount: Int = 0,
    val payers: List<Member> = emptyList(),
    val isPaidByCurrentMember: Boolean = false
) : Serializer.StreamParcelableAdapter(), MoneyRequest {

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeInt(dialogId)
        s.writeBoolean(isCompleted)
        s.writeBoolean(isUnlimited)
        s.writeLong(transferredAmount.value)
        s.writeString(transferredAmount.currency)
        s.writeLong(totalAmount.value)
        s.writeString(totalAmount.currency)
        // payersCount is stored on its own, separately from the payers list that is written next.
        s.writeInt(payersCount)
        s.writeList(payers)
        s.writeBoolean(isPaidByCurrentMember)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MoneyRequestChat>() {
            // The currency strings must be present, because the !! throws on null. For example, a
            // total of 500 in RUB comes back as MoneyAmount(500, "RUB").
            override fun create(s: Serializer) = MoneyRequestChat(s.readInt(), s.readInt(), s.readInt(), s.readBoolean(), s.readBoolean(),
                MoneyAmount(s.readLong(), s.readString()!!), MoneyAmount(s.readLong(), s.readString()!!), s.readInt(),
                s.readArrayList<Member>(Member::class.java.classLoader)!!, s.readBoolean())
            override fun newArray(size: Int) = arrayOfNulls<MoneyRequestChat>(size)
        }
    }
}
