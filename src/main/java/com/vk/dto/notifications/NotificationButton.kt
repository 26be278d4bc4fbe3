/*
 * Holds a notification button's label, optional type and optional action. serializeTo writes them
 * in the order label, type, action, and CREATOR reads them back in that same order, so the two
 * must change together.
 */
package com.vk.dto.notifications

import com.vk.core.serialize.Serializer

class NotificationButton(
    val label: String,
    private val type: String?,
    val action: NotificationAction?
) : Serializer.StreamParcelableAdapter() {
    override fun serializeTo(serializer: Serializer) {
        serializer.writeString(label)
        serializer.writeString(type)
        serializer.writeParcelable(action)
    }

    /**
     * True only when type equals "primary". A null type gives false.
     */
    val isPrimary: Boolean
        get() = "primary" == type

    companion object {
        @JvmField val CREATOR: Serializer.Creator<NotificationButton> = object : Serializer.Creator<NotificationButton>() {
            override fun createFromSerializer(serializer: Serializer) : NotificationButton? {
                // label is read with !!, so a null label in the stream throws here.
                return NotificationButton(
                    serializer.readString()!!,
                    serializer.readString(),
                    serializer.readParcelable(
                        NotificationAction::class.java.classLoader
                    ) as NotificationAction?
                )
            }

            override fun newArray(size: Int): Array<NotificationButton?> = arrayOfNulls(size)
        }
    }
}
