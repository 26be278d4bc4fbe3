/*
 * Holds one email entry of an identity card, built either from a JSON object (label object, email,
 * id) or from a Serializer stream, and written back through writeToStream or toJson. The stream
 * constructor and writeToStream must keep the same order: label, email string, id. The derived
 * properties type, labelType, fullAddress and emailId are fixed at construction from the
 * constructor values.
 */
package com.vk.dto.identity

import com.vk.core.serialize.Serializer
import org.json.JSONObject

data class IdentityEmail(
    override val label: IdentityLabel,
    val email: String,
    override val id: Int
) : IdentityCard() {
    constructor(json: JSONObject) : this(
        IdentityLabel(json.getJSONObject("label")),
        json.getString("email"),
        json.getInt("id")
    )

    /**
     * Emits the label only as its name string and leaves out the id.
     */
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("label", label.name)
            put("email", email)
        }
    }

    constructor(serializer: Serializer) : this(
        serializer.readStreamParcelable<IdentityLabel>(IdentityLabel::class.java.classLoader)!!,
        serializer.readString()!!,
        serializer.readInt()
    )

    override fun writeToStream(serializer: Serializer) {
        serializer.writeStreamParcelable(label)
        serializer.writeString(email)
        serializer.writeInt(id)
    }

    override val type: String = "email"

    override val labelType: String = label.name

    override val fullAddress: String = email

    val emailId: Int = id

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<IdentityEmail> = object : Serializer.Creator<IdentityEmail>() {
            override fun create(serializer: Serializer): IdentityEmail {
                return IdentityEmail(serializer)
            }

            override fun newArray(i: Int): Array<IdentityEmail?> {
                return arrayOfNulls(i)
            }
        }
    }
}
