/*
 * Holds the data classes for attach kinds that only need storing and showing, and every one
 * follows the same pattern. Each has flags fixed at 0, a summary taken from one field or a fixed
 * word, a writeToStream that writes its fields in a fixed order, and a CREATOR that reads them
 * back into the constructor. The private readImages helper serves every kind that has an image
 * list. Unlike the photo and document creators, it never fails on a missing list and returns a new
 * empty ImageList instead. The AttachWithId kinds carry an id, while AttachLink, AttachMap,
 * AttachCall and AttachPoll implement Attach and have none.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList

// The attach kinds the messenger shows but does not make itself; each reads back in the order it writes.

private fun Serializer.readImages(): ImageList = readStreamParcelable<ImageList>(ImageList::class.java.classLoader) ?: ImageList()

/** A graffiti: a drawing sent as a picture. */
data class AttachGraffiti(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override var id: Int = 0,
    var ownerId: Int = 0,
    var imageList: ImageList = ImageList(),
    var localFileUri: String = ""
) : AttachWithId {
    override val flags: Int get() = 0
    override val summary: String get() = "graffiti"

    // The order is localId, syncState, id, ownerId, the images, then the file uri. A new field
    // must be added at the same place in the creator.
    override fun writeToStream(s: Serializer) {
        s.writeInt(localId); s.writeInt(syncState.toInt()); s.writeInt(id); s.writeInt(ownerId)
        s.writeStreamParcelable(imageList); s.writeString(localFileUri)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachGraffiti>() {
            // syncState comes back through AttachSyncState.fromInt, from the int that
            // writeToStream stored.
            override fun createFromSerializer(s: Serializer) = AttachGraffiti(s.readInt(), AttachSyncState.fromInt(s.readInt()),
                s.readInt(), s.readInt(), s.readImages(), s.readString())
            override fun newArray(size: Int) = arrayOfNulls<AttachGraffiti>(size)
        }
    }
}

/** A link with its preview. */
data class AttachLink(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    var url: String = "",
    var title: String = "",
    var imageList: ImageList = ImageList()
) : Attach {
    /**
     * AttachLink has no id field, so its stream starts with localId and syncState and goes
     * straight on to url.
     */
    override val flags: Int get() = 0
    override val summary: String get() = title

    /**
     * The url comes before the title. The creator reads two strings in a row, so swapping them
     * here would silently swap the two fields on read.
     */
    override fun writeToStream(s: Serializer) {
        s.writeInt(localId); s.writeInt(syncState.toInt()); s.writeString(url); s.writeString(title); s.writeStreamParcelable(imageList)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachLink>() {
            override fun createFromSerializer(s: Serializer) = AttachLink(s.readInt(), AttachSyncState.fromInt(s.readInt()),
                s.readString(), s.readString(), s.readImages())
            override fun newArray(size: Int) = arrayOfNulls<AttachLink>(size)
        }
    }
}

/** A reply (comment) under a wall post. */
data class AttachWallReply(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override var id: Int = 0,
    var ownerId: Int = 0,
    var postId: Int = 0,
    var text: String = ""
) : AttachWithId {
    override val flags: Int get() = 0
    override val summary: String get() = text

    override fun writeToStream(s: Serializer) {
        // postId sits between ownerId and text, so the creator's three readInt calls after
        // syncState fill id, ownerId and postId in that order.
        s.writeInt(localId); s.writeInt(syncState.toInt()); s.writeInt(id); s.writeInt(ownerId); s.writeInt(postId); s.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachWallReply>() {
            override fun createFromSerializer(s: Serializer) = AttachWallReply(s.readInt(), AttachSyncState.fromInt(s.readInt()),
                s.readInt(), s.readInt(), s.readInt(), s.readString())
            override fun newArray(size: Int) = arrayOfNulls<AttachWallReply>(size)
        }
    }
}

/** A wall post. */
data class AttachWall(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override var id: Int = 0,
    var ownerId: Int = 0,
    var text: String = ""
) : AttachWithId {
    override val flags: Int get() = 0
    override val summary: String get() = text

    override fun writeToStream(s: Serializer) {
        // Same layout as AttachWallReply but without postId: four ints, then the text.
        s.writeInt(localId); s.writeInt(syncState.toInt()); s.writeInt(id); s.writeInt(ownerId); s.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachWall>() {
            override fun createFromSerializer(s: Serializer) = AttachWall(s.readInt(), AttachSyncState.fromInt(s.readInt()),
                s.readInt(), s.readInt(), s.readString())
            override fun newArray(size: Int) = arrayOfNulls<AttachWall>(size)
        }
    }
}

/** A sticker pack given as a gift. */
data class AttachGiftStickersProduct(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override var id: Int = 0,
    var image: ImageList = ImageList()
) : AttachWithId {
    override val flags: Int get() = 0
    /**
     * Both gift kinds give the same summary, "gift", so the summary does not tell a sticker pack
     * from a simple gift.
     */
    override val summary: String get() = "gift"

    override fun writeToStream(s: Serializer) {
        // No ownerId is stored for a gift, so id is followed directly by the image list.
        s.writeInt(localId); s.writeInt(syncState.toInt()); s.writeInt(id); s.writeStreamParcelable(image)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachGiftStickersProduct>() {
            override fun createFromSerializer(s: Serializer) = AttachGiftStickersProduct(s.readInt(), AttachSyncState.fromInt(s.readInt()),
                s.readInt(), s.readImages())
            override fun newArray(size: Int) = arrayOfNulls<AttachGiftStickersProduct>(size)
        }
    }
}

/** A gift (a picture). */
data class AttachGiftSimple(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override var id: Int = 0,
    var image: ImageList = ImageList()
) : AttachWithId {
    override val flags: Int get() = 0
    override val summary: String get() = "gift"

    override fun writeToStream(s: Serializer) {
        // Same stream layout as AttachGiftStickersProduct: three ints, then the image.
        s.writeInt(localId); s.writeInt(syncState.toInt()); s.writeInt(id); s.writeStreamParcelable(image)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachGiftSimple>() {
            override fun createFromSerializer(s: Serializer) = AttachGiftSimple(s.readInt(), AttachSyncState.fromInt(s.readInt()),
                s.readInt(), s.readImages())
            override fun newArray(size: Int) = arrayOfNulls<AttachGiftSimple>(size)
        }
    }
}

/** A place on the map. */
data class AttachMap(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var title: String = ""
) : Attach {
    override val flags: Int get() = 0
    override val summary: String get() = title

    override fun writeToStream(s: Serializer) {
        s.writeInt(localId); s.writeInt(syncState.toInt())
        // Each coordinate is stored as the raw 64-bit pattern of its Double, so the creator's
        // Double.fromBits returns exactly the same value. For example, a latitude of 55.75 comes
        // back as 55.75 with no rounding.
        s.writeLong(latitude.toRawBits()); s.writeLong(longitude.toRawBits()); s.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachMap>() {
            // Latitude is read before longitude, matching the write order.
            override fun createFromSerializer(s: Serializer) = AttachMap(s.readInt(), AttachSyncState.fromInt(s.readInt()),
                Double.fromBits(s.readLong()), Double.fromBits(s.readLong()), s.readString())
            override fun newArray(size: Int) = arrayOfNulls<AttachMap>(size)
        }
    }
}

/** An article. */
data class AttachArticle(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override var id: Int = 0,
    var ownerId: Int = 0,
    var title: String = "",
    var url: String = ""
) : AttachWithId {
    override val flags: Int get() = 0
    override val summary: String get() = title

    override fun writeToStream(s: Serializer) {
        // The title is written before the url. Both are strings, so only matching the creator
        // keeps them in the right fields.
        s.writeInt(localId); s.writeInt(syncState.toInt()); s.writeInt(id); s.writeInt(ownerId); s.writeString(title); s.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachArticle>() {
            override fun createFromSerializer(s: Serializer) = AttachArticle(s.readInt(), AttachSyncState.fromInt(s.readInt()),
                s.readInt(), s.readInt(), s.readString(), s.readString())
            override fun newArray(size: Int) = arrayOfNulls<AttachArticle>(size)
        }
    }
}

/** A market item. */
data class AttachMarket(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override var id: Int = 0,
    var ownerId: Int = 0,
    var title: String = ""
) : AttachWithId {
    override val flags: Int get() = 0
    override val summary: String get() = title

    override fun writeToStream(s: Serializer) {
        s.writeInt(localId); s.writeInt(syncState.toInt()); s.writeInt(id); s.writeInt(ownerId); s.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachMarket>() {
            override fun createFromSerializer(s: Serializer) = AttachMarket(s.readInt(), AttachSyncState.fromInt(s.readInt()),
                s.readInt(), s.readInt(), s.readString())
            override fun newArray(size: Int) = arrayOfNulls<AttachMarket>(size)
        }
    }
}

/** A call's record in the history: who called whom, how it ended, how long it took. */
data class AttachCall(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    var initiatorId: Int = 0,
    var receiverId: Int = 0,
    var state: String = "",
    var duration: Int = 0
) : Attach {
    override val flags: Int get() = 0
    /**
     * A call's summary is its raw state string, not its duration or the parties.
     */
    override val summary: String get() = state

    override fun writeToStream(s: Serializer) {
        // duration is written last, after the state string, and the creator's final readInt reads
        // it.
        s.writeInt(localId); s.writeInt(syncState.toInt()); s.writeInt(initiatorId); s.writeInt(receiverId); s.writeString(state); s.writeInt(duration)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachCall>() {
            override fun createFromSerializer(s: Serializer) = AttachCall(s.readInt(), AttachSyncState.fromInt(s.readInt()),
                s.readInt(), s.readInt(), s.readString(), s.readInt())
            override fun newArray(size: Int) = arrayOfNulls<AttachCall>(size)
        }
    }
}

/** A poll. */
data class AttachPoll(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    var poll: com.vk.dto.polls.Poll
) : Attach {
    override val flags: Int get() = 0
    /**
     * The summary reads the poll's question, so poll must be set. The constructor gives poll no
     * default.
     */
    override val summary: String get() = poll.question

    override fun writeToStream(s: Serializer) {
        // The Poll object is written as a nested stream parcelable after the two ints.
        s.writeInt(localId); s.writeInt(syncState.toInt()); s.writeStreamParcelable(poll)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachPoll>() {
            // The poll must be present in the stream, because the !! throws NullPointerException
            // on null.
            override fun createFromSerializer(s: Serializer) = AttachPoll(s.readInt(), AttachSyncState.fromInt(s.readInt()),
                s.readStreamParcelable(com.vk.dto.polls.Poll::class.java.classLoader)!!)
            override fun newArray(size: Int) = arrayOfNulls<AttachPoll>(size)
        }
    }
}
