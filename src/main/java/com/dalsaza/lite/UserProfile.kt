/*
 * A basic user record built from values or API JSON. It is written to the app's Serializer stream
 * by serializeTo and read back by CREATOR.
 */
package com.dalsaza.lite

import com.vk.core.serialize.Serializer
import com.vk.dto.common.VerifyInfo
import org.json.JSONObject

/** A user as the API gives one: id and name. */
open class UserProfile(val uid: Int, val firstName: String, val lastName: String) : Serializer.StreamParcelableAdapter() {

    constructor(json: JSONObject) : this(json.getInt("id"), json.optString("first_name"), json.optString("last_name"))

    val id: Int
        get() = uid

    val fullName: String
        get() = if (lastName.isEmpty()) firstName else "$firstName $lastName"

    @JvmField var verifyInfo = VerifyInfo()

    /**
     * Fields are written in the order CREATOR reads them. verifyInfo is not written, so a profile
     * read back gets a fresh one.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(uid)
        s.writeString(firstName)
        s.writeString(lastName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<UserProfile>() {
            // Both names are required: a null string read here throws.
            override fun create(s: Serializer) = UserProfile(s.readInt(), s.readString()!!, s.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<UserProfile>(size)
        }
    }
}
