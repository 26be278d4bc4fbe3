/*
 * Holds a sticker attachment: ids, sync state, product id, a Sticker and a referrer string, and
 * offers the sticker's images as its preview through WithPreview. It is built empty, from explicit
 * values, as a copy through copyFrom, or by CREATOR through the private Serializer constructor.
 * readFromStream and writeToStream move the fields in one shared order, with the Sticker passed as
 * a parcelable. equals and hashCode cover the same six fields.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.stickers.StickerReferrer

class AttachSticker : AttachWithId, WithPreview {

    override var localId: Int = 0

    override var syncState: AttachSyncState = AttachSyncState.DONE

    override val flags: Int = 0

    override var id: Int = 0

    var productId: Int = 0

    var sticker: Sticker = Sticker()

    var referrer: String = StickerReferrer.none()

    override val summary: String
        get() = ""

    /**
     * Builds a new ImageList on each access, so callers never share one instance.
     */
    override val emptyImageList: ImageList
        get() = ImageList()

    /**
     * Reads the current sticker each time, so it follows any later reassignment of sticker.
     */
    override val stickerImages: ImageList
        get() = sticker.images

    constructor() : super()

    constructor(copyFrom: AttachSticker) {
        this.copyFrom(copyFrom)
    }

    /**
     * localId and syncState keep their defaults of 0 and DONE here.
     */
    constructor(id: Int, productId: Int, sticker: Sticker, referrer: String) {
        this.id = id
        this.productId = productId
        this.sticker = sticker
        this.referrer = referrer
    }

    private constructor(s: Serializer) {
        readFromStream(s)
    }

    /**
     * The order must match writeToStream; the Sticker is read with its own class loader, and a
     * null Sticker or referrer throws.
     */
    private fun readFromStream(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        productId = s.readInt()
        sticker = s.readParcelable<Sticker>(Sticker::class.java.classLoader)!!
        referrer = s.readString()!!
    }

    override fun writeToStream(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(productId)
        s.writeParcelable(sticker)
        s.writeString(referrer)
    }

    fun copyFrom(from: AttachSticker) {
        localId = from.localId
        syncState = from.syncState
        id = from.id
        productId = from.productId
        // The sticker is copied so both attachments don't share one instance
        sticker = from.sticker.copy()
        referrer = from.referrer
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // The Sticker is compared with its own equals, which matters because copyFrom gives the
        // copy a separate Sticker instance.
        if (other !is AttachSticker) return false

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (productId != other.productId) return false
        if (sticker != other.sticker) return false
        if (referrer != other.referrer) return false

        return true
    }

    override fun toString(): String =
            "AttachSticker(" +
                    "localId=$localId" +
                    ", syncState=$syncState" +
                    ", id=$id" +
                    ", productId=$productId" +
                    ", sticker=$sticker" +
                    ", referrer='$referrer'" +
                    ")"

    /**
     * Uses the same 31-multiplier fold as equals' fields, so equal objects yield equal hashes.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + productId
        result = 31 * result + sticker.hashCode()
        result = 31 * result + referrer.hashCode()
        return result
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachSticker> = object : Serializer.Creator<AttachSticker>() {
            override fun createFromStream(s: Serializer): AttachSticker {
                return AttachSticker(s)
            }

            override fun newArray(size: Int): Array<AttachSticker?> {
                return arrayOfNulls(size)
            }
        }
    }
}
