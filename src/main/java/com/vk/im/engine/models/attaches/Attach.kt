/*
 * Defines an attach's upload state and the contract every attach keeps: a local id, a state,
 * flags, a summary and writeToStream. Both serializeTo and writeToParcel delegate to
 * writeToStream, so that one method sets the format for streams and parcels alike.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer

/** State of an attach's upload. */
enum class AttachSyncState(private val value: Int) {
    DONE(0),
    UPLOAD_REQUIRED(1),
    ERROR(2);

    /**
     * The int stored in streams; fromInt maps it back.
     */
    fun toInt(): Int = value

    /** The attach still waits to be uploaded. */
    val isUploading: Boolean get() = this == UPLOAD_REQUIRED

    companion object {
        @JvmStatic
        fun fromInt(value: Int): AttachSyncState =
            values().firstOrNull { it.value == value } ?: throw IllegalArgumentException("Unknown value: $value")
    }
}

/** Something a message carries: a photo, a doc, a sticker... */
interface Attach : Serializer.StreamParcelable {
    var localId: Int
    var syncState: AttachSyncState
    val flags: Int
    val summary: String

    /** Writes the attach; its class's CREATOR reads it back in the same order. */
    fun writeToStream(s: Serializer)

    override fun serializeTo(s: Serializer) = writeToStream(s)

    override fun describeContents(): Int = 0

    /**
     * Wraps the Parcel in a Serializer so the parcel gets the same field order as writeToStream.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = serializeTo(Serializer.of(dest))
}

/** An attach that the server knows by an id. */
interface AttachWithId : Attach {
    var id: Int
}
