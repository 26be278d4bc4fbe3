/*
 * Kotlin evaluates arguments left to right, so the reads follow the stream: int, int, string,
 * boolean, boolean, string; any change to serializeTo must be mirrored here.
 */
package com.vk.dto.money

import com.vk.core.serialize.Serializer

/** Reads a MoneyReceiverInfo in the order its serializeTo writes. */
class MoneyReceiverInfoCreator : Serializer.Creator<MoneyReceiverInfo>() {
    override fun create(s: Serializer) = MoneyReceiverInfo(
        s.readInt(),
        s.readInt(),
        s.readString(),
        s.readBoolean(),
        s.readBoolean(),
        s.readString()
    )

    override fun newArray(size: Int) = arrayOfNulls<MoneyReceiverInfo>(size)
}
