package com.dalsaza.lite.data

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/** An app of the platform (a mini app in the menu, the app asking for identity data). */
data class ApiApplication(val id: Int) : Serializer.StreamParcelableAdapter() {

    constructor(json: JSONObject) : this(json.getInt("id"))

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<ApiApplication>() {
            override fun create(s: Serializer) = ApiApplication(s.readInt())

            override fun newArray(size: Int) = arrayOfNulls<ApiApplication>(size)
        }
    }
}
