/*
 * Holds one discover entry point; CREATOR reads back type and title in the order serializeTo
 * writes them.
 */
package com.vk.dto.discover

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/** An entry point of the discover section: its type and title. */
class Gateway(val type: String, val title: String) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeString(type)
        s.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Gateway>() {
            // The !! throws if either read returns null.
            override fun create(s: Serializer) = Gateway(s.readString()!!, s.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<Gateway>(size)
        }

        @JvmStatic
        fun parseGateway(json: JSONObject) = Gateway(json.getString("type"), json.optString("title"))
    }
}
