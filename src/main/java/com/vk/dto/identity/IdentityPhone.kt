/*
 * Holds one phone entry of an identity card, built from a JSON object (label object, number, id)
 * or from a Serializer stream whose order of label, number and id matches writeToStream. The raw
 * number is stored as given, and only fullAddress shows it with a leading plus.
 */
package com.vk.dto.identity

import com.vk.core.serialize.Serializer
import org.json.JSONObject

data class IdentityPhone (
    override val label: IdentityLabel,
    val number: String,
    override val id: Int
) : IdentityCard() {
    constructor(json: JSONObject) : this(
        IdentityLabel(json.getJSONObject("label")),
        json.getString("number"),
        json.getInt("id")
    )

    /**
     * Writes the raw number and only the label's name, with no id.
     */
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("label", label.name)
            put("number", number)
        }
    }

    constructor(serializer: Serializer) : this(
        serializer.readStreamParcelable<IdentityLabel>(IdentityLabel::class.java.classLoader)!!,
        serializer.readString()!!,
        serializer.readInt()
    )

    override fun writeToStream(serializer: Serializer) {
        serializer.writeStreamParcelable(label)
        serializer.writeString(number)
        serializer.writeInt(id)
    }

    override val type: String = "phone"

    override val labelType: String = label.name

    /**
     * Computed on each read, unlike labelType, which is fixed at construction.
     */
    override val fullAddress: String
        get() = getFormattedNumber()

    /**
     * Adds a plus only when it is missing: "123" gives "+123", while "+123" stays as it is.
     */
    fun getFormattedNumber(): String {
        return if (number.startsWith("+")) number else "+$number"
    }

    val phoneId: Int = id


    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<IdentityPhone> = object : Serializer.Creator<IdentityPhone>() {
            override fun create(serializer: Serializer): IdentityPhone {
                return IdentityPhone(serializer)
            }

            override fun newArray(i: Int): Array<IdentityPhone?> {
                return arrayOfNulls(i)
            }
        }
    }
}
