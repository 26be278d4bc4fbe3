/*
 * Holds a button's action and round-trips it: type, then url. create reads them in that order,
 * asserting that the type is non-null and leaving the url nullable.
 */
package com.vk.dto.notifications

import com.vk.core.serialize.Serializer

/** What a notification button does: its type and, for a link, the URL. */
class NotificationAction(val type: String, val url: String?) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeString(type)
        s.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<NotificationAction>() {
            override fun create(s: Serializer) = NotificationAction(s.readString()!!, s.readString())

            override fun newArray(size: Int) = arrayOfNulls<NotificationAction>(size)
        }
    }
}
