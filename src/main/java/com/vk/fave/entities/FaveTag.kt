/*
 * A fave tag read from JSON or from a Serializer stream, and compared by id.
 */
package com.vk.fave.entities

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/** A tag the user gives to favourites and faved pages: its id and name. */
class FaveTag(val id: Int, val name: String) : Serializer.StreamParcelableAdapter() {

    /**
     * getInt throws when id is missing; a missing name becomes an empty string.
     */
    constructor(json: JSONObject) : this(json.getInt("id"), json.optString("name"))

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(name)
    }

    /**
     * Tags with the same id are equal whatever their names, and hashCode agrees.
     */
    override fun equals(other: Any?): Boolean = other is FaveTag && other.id == id

    override fun hashCode(): Int = id

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<FaveTag> = object : Serializer.Creator<FaveTag>() {
            // Reads in the order serializeTo writes; a null name becomes empty.
            override fun create(s: Serializer): FaveTag = FaveTag(s.readInt(), s.readString() ?: "")
            override fun newArray(size: Int): Array<FaveTag?> = arrayOfNulls(size)
        }
    }
}
