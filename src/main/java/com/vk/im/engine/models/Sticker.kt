/*
 * A sticker value that writes its id, pack id and images to a Serializer in that order. CREATOR
 * reads them back the same way.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer

/** A sticker: its id, its pack and its pictures. */
data class Sticker(
    var id: Int = 0,
    var packId: Int = 0,
    var images: ImageList = ImageList()
) : Serializer.StreamParcelableAdapter() {

    /**
     * This order is the stream format; CREATOR must read the fields in the same order.
     */
    override fun writeToStream(s: Serializer) {
        s.writeInt(id)
        s.writeInt(packId)
        s.writeStreamParcelable(images)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<Sticker> = object : Serializer.Creator<Sticker>() {
            // Arguments are read left to right, matching writeToStream; a null image list becomes
            // an empty one.
            override fun createFromSerializer(s: Serializer): Sticker =
                Sticker(s.readInt(), s.readInt(), s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader) ?: ImageList())

            override fun newArray(size: Int): Array<Sticker?> = arrayOfNulls(size)
        }
    }
}
