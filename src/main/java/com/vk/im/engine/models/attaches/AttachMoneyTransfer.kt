/*
 * Holds a money-transfer attachment: ids, sync state, amount, fee, status, date and three strings,
 * all mutable except flags, which stays 0. Instances come from the empty constructor, from a copy
 * constructor that delegates to copyFrom, or from CREATOR, which reads fields back through the
 * private Serializer constructor. readFromStream and writeToStream walk the fields in the same
 * order, so a change to one must be mirrored in the other. equals and hashCode cover the same ten
 * fields, so an object made by copyFrom equals its source.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

class AttachMoneyTransfer : AttachWithId {
    override var localId: Int = 0

    override var syncState: AttachSyncState = AttachSyncState.DONE

    override val flags: Int = 0

    override var id: Int = 0

    var amount: Int = 0

    var fee: Int = 0

    var status: Int = 0

    var date: Long = 0

    var transferId: String = ""

    var comment: String = ""

    var currency: String = ""

    /**
     * Always an empty string for this attachment type.
     */
    override val summary: String
        get() = ""

    constructor() : super()

    constructor(copyFrom: AttachMoneyTransfer) {
        this.copyFrom(copyFrom)
    }

    private constructor(s: Serializer) {
        readFromStream(s)
    }

    /**
     * Reads the fields in exactly the order writeToStream writes them, with syncState carried as
     * its int code and turned back by fromInt. Each string is asserted non-null, so a stream
     * holding a null string throws here.
     */
    private fun readFromStream(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        amount = s.readInt()
        fee = s.readInt()
        status = s.readInt()
        date = s.readLong()
        transferId = s.readString()!!
        comment = s.readString()!!
        currency = s.readString()!!
    }

    /**
     * flags and summary are not written, since flags is fixed at 0 and summary is computed.
     */
    override fun writeToStream(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(amount)
        s.writeInt(fee)
        s.writeInt(status)
        s.writeLong(date)
        s.writeString(transferId)
        s.writeString(comment)
        s.writeString(currency)
    }

    /**
     * Every stored field is a primitive, an enum or an immutable String, so the two objects share
     * no mutable state after copying.
     */
    fun copyFrom(from: AttachMoneyTransfer) {
        localId = from.localId
        syncState = from.syncState
        id = from.id
        amount = from.amount
        fee = from.fee
        status = from.status
        date = from.date
        transferId = from.transferId
        comment = from.comment
        currency = from.currency
    }

    override fun toString(): String =
            "AttachMoneyTransfer(" +
                    "localId=$localId" +
                    ", syncState=$syncState" +
                    ", id=$id" +
                    ", status=$status" +
                    ", date=$date" +
                    ")"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as AttachMoneyTransfer

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (amount != other.amount) return false
        if (fee != other.fee) return false
        if (status != other.status) return false
        if (date != other.date) return false
        if (transferId != other.transferId) return false
        if (comment != other.comment) return false
        if (currency != other.currency) return false

        return true
    }

    /**
     * Folds each field into a running value with multiplier 31, for example localId 1 and a
     * syncState hash h give 31 + h before id is added; the fields match those equals compares.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + amount
        result = 31 * result + fee
        result = 31 * result + status
        result = 31 * result + date.hashCode()
        result = 31 * result + transferId.hashCode()
        result = 31 * result + comment.hashCode()
        result = 31 * result + currency.hashCode()
        return result
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachMoneyTransfer> = object : Serializer.Creator<AttachMoneyTransfer>() {
            override fun createFromStream(s: Serializer): AttachMoneyTransfer {
                return AttachMoneyTransfer(s)
            }

            override fun newArray(size: Int): Array<AttachMoneyTransfer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
