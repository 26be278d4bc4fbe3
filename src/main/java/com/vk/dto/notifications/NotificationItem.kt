/*
 * Builds notifications from the API's JSON and moves them through the stream. create parses the
 * buttons and fields, then registers the item with a NotificationsResponseData, whose
 * finishParsing later fills in owner; until then owner is null. serializeTo writes the fields, the
 * buttons as a list and then the owner, and CREATOR reads them back in that order.
 */
package com.vk.dto.notifications

import com.dalsaza.lite.UserProfile
import com.vk.core.serialize.Serializer
import org.json.JSONObject

/** One notification: id, type, date, text, its author and the buttons it offers. */
class NotificationItem(
    val id: String,
    val type: String,
    val date: Int,
    val text: String?,
    val ownerId: Int,
    val buttons: ArrayList<NotificationButton>,
    var owner: UserProfile? = null
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeString(id)
        s.writeString(type)
        s.writeInt(date)
        s.writeString(text)
        s.writeInt(ownerId)
        s.writeList(buttons)
        s.writeStreamParcelable(owner)
    }

    companion object {
        /** The item is handed to data, which gives it its author's profile when the answer is read whole. */
        @JvmStatic
        fun create(json: JSONObject, data: NotificationsResponseData): NotificationItem {
            val buttons = ArrayList<NotificationButton>()
            val array = json.optJSONArray("buttons")
            for (i in 0 until (array?.length() ?: 0)) {
                // Entries that are not objects are skipped. getString makes label required, so a
                // button without one throws JSONException, and so does an action without a type.
                val button = array!!.optJSONObject(i) ?: continue
                val action = button.optJSONObject("action")
                buttons.add(NotificationButton(button.getString("label"), button.optString("type", null),
                    action?.let { NotificationAction(it.getString("type"), it.optString("url", null)) }))
            }
            // id and type are required; date and from_id fall back to 0, and text falls back to
            // null when absent.
            val item = NotificationItem(json.getString("id"), json.getString("type"), json.optInt("date"),
                json.optString("text", null), json.optInt("from_id"), buttons)
            // Without this the item's owner is never set, because only finishParsing assigns it.
            data.add(item)
            return item
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<NotificationItem>() {
            override fun create(s: Serializer) = NotificationItem(s.readString()!!, s.readString()!!, s.readInt(),
                s.readString(), s.readInt(), s.readList(NotificationButton.CREATOR)!!,
                s.readStreamParcelable(UserProfile::class.java.classLoader))

            override fun newArray(size: Int) = arrayOfNulls<NotificationItem>(size)
        }
    }
}
