/*
 * Wraps a MoneyRequest as a message attach. The stream holds localId, the int form of the sync
 * state, and then the request as a nested stream parcelable, and CREATOR reads them back in that
 * order.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.content.MoneyRequest

/** A message's request for money. */
data class AttachMoneyRequest(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    val moneyRequest: MoneyRequest
) : Attach {
    override val flags: Int get() = 0
    /**
     * Always the empty string: no text is taken from the request.
     */
    override val summary: String get() = ""

    override fun writeToStream(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeStreamParcelable(moneyRequest)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachMoneyRequest>() {
            // The request must be present in the stream, because the !! throws
            // NullPointerException on null.
            override fun create(s: Serializer) = AttachMoneyRequest(s.readInt(), AttachSyncState.fromInt(s.readInt()),
                s.readStreamParcelable<MoneyRequest>(MoneyRequest::class.java.classLoader)!!)
            override fun newArray(size: Int) = arrayOfNulls<AttachMoneyRequest>(size)
        }
    }
}
