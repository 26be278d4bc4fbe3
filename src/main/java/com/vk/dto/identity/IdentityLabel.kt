/*
 * Describes a named label with an optional numeric id that can be read from JSON or a Serializer
 * stream and written back to the stream. Equality and hashing split labels into local ones, whose
 * id is zero or below, and server ones, so that labels compare and work as map keys consistently.
 */
package com.vk.dto.identity

import com.vk.core.serialize.Serializer
import org.json.JSONObject
import java.util.Locale

class IdentityLabel(val id: Int, val name: String) :
        Serializer.StreamParcelableAdapter() {
    /**
     * A missing id becomes 0, which makes the label local.
     */
    constructor(json: JSONObject) : this(
        json.optInt("id", 0),
        json.getString("name")
    )

    private fun toJson(): JSONObject {
        return JSONObject().apply {
            if (id > 0) put("id", id)
            put("name", name)
        }
    }

    constructor(serializer: Serializer) : this(
        serializer.readInt(),
        serializer.readString()!!
    )

    override fun writeToStream(serializer: Serializer) {
        serializer.writeInt(id)
        serializer.writeString(name)
    }

    // A label without a positive id has no server-side identity.
    fun isLocal(): Boolean {
        return id <= 0
    }

    // Local labels match by name ignoring case, others by id.
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (this === other) return true
        if (javaClass != other.javaClass) return false

        val label = other as IdentityLabel
        // For example (0, "Home") equals (-1, "home"), (5, "A") equals (5, "B"), and (5, "Home")
        // never equals (0, "Home").
        return if (isLocal() && label.isLocal()) {
            name.lowercase(Locale.getDefault()) == label.name.lowercase(Locale.getDefault())
        } else isLocal() == label.isLocal() && id == label.id
    }

    /**
     * Follows the same split as equals, so equal labels always hash alike.
     */
    override fun hashCode(): Int {
        return if (isLocal()) name.lowercase(Locale.getDefault()).hashCode() else id
    }

    override fun toString(): String {
        return toJson().toString()
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<IdentityLabel> = object : Serializer.Creator<IdentityLabel>() {
            override fun create(serializer: Serializer): IdentityLabel {
                return IdentityLabel(serializer)
            }

            override fun newArray(i: Int): Array<IdentityLabel?> {
                return arrayOfNulls(i)
            }
        }
    }
}
