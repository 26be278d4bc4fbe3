/*
 * Carries a cap on how many entries of a given type are allowed, read from the JSON fields type
 * and max_count or from a Serializer stream.
 */
package com.vk.dto.identity

import com.vk.core.serialize.Serializer
import org.json.JSONObject

class IdentityLimit(
    val type: String,
    val maxCount: Int
) : Serializer.StreamParcelableAdapter() {
    constructor(json: JSONObject) : this(
        json.getString("type"),
        json.getInt("max_count")
    )

    /**
     * Reads in the same order writeToStream writes: type string, then count; a null string throws.
     */
    constructor(serializer: Serializer) : this(
        serializer.readString()!!,
        serializer.readInt()
    )

    override fun writeToStream(serializer: Serializer) {
        serializer.writeString(type)
        serializer.writeInt(maxCount)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<IdentityLimit> = object : Serializer.Creator<IdentityLimit>() {
            override fun create(serializer: Serializer): IdentityLimit {
                return IdentityLimit(serializer)
            }

            override fun newArray(i: Int): Array<IdentityLimit?> {
                return arrayOfNulls(i)
            }
        }
    }
}
