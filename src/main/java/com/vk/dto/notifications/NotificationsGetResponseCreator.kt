/*
 * Rebuilds a NotificationsGetResponse from a Serializer stream: four nullable ints, then a list of
 * response items, with null passed as the last constructor argument.
 */
package com.vk.dto.notifications

import com.vk.core.serialize.Serializer
import com.vk.dto.notifications.NotificationsGetResponse.NotificationsResponseItem

class NotificationsGetResponseCreator : Serializer.Creator<NotificationsGetResponse>() {
    override fun createFromSerializer(serializer: Serializer): NotificationsGetResponse? {
        // The item list is read with !!, so a stream holding a null list throws.
        return NotificationsGetResponse(
            serializer.readNullableInt(),
            serializer.readNullableInt(),
            serializer.readNullableInt(),
            serializer.readNullableInt(),
            serializer.readParcelableList<NotificationsResponseItem>(
                NotificationsResponseItem.CREATOR
            )!!,
            null
        )
    }

    override fun newArray(size: Int): Array<NotificationsGetResponse?> = arrayOfNulls(size)
}
