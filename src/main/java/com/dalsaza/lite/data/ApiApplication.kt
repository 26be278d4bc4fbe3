/*
 * An app of the platform, read from JSON or a Serializer; as a data class it equals and hashes by
 * id alone, its only primary-constructor property.
 */
package com.dalsaza.lite.data

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import org.json.JSONObject

/** An app of the platform (a mini app in the menu, the app asking for identity data). */
data class ApiApplication(val id: Int) : Serializer.StreamParcelableAdapter() {

    /** The app's icon, one square size for each `icon_<size>` field of its JSON. */
    @JvmField
    var icon = ImageList()

    /** The address of the app's page, for a web app. */
    var webviewUrl = ""

    @JvmField
    var title: String? = null

    constructor(json: JSONObject) : this(json.getInt("id")) {
        // optString gives an empty string when webview_url is missing, keeping the field non-null.
        webviewUrl = json.optString("webview_url")
        title = json.optString("title", null)
        json.keys().forEach { key ->
            val size = key.removePrefix("icon_").toIntOrNull()
            // The key icon_75 adds a 75x75 image; keys without the prefix, or with a non-number
            // after it such as icon_big, are skipped.
            if (key.startsWith("icon_") && size != null) icon.images.add(Image(size, size, json.getString(key)))
        }
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeStreamParcelable(icon)
        // The order id, icon, title, url must match create, which reads the fields back the same
        // way.
        s.writeString(title)
        s.writeString(webviewUrl)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<ApiApplication>() {
            override fun create(s: Serializer) = ApiApplication(s.readInt()).apply {
                icon = s.readStreamParcelable(ImageList::class.java.classLoader) ?: ImageList()
                title = s.readString()
                webviewUrl = s.readString() ?: ""
            }

            override fun newArray(size: Int) = arrayOfNulls<ApiApplication>(size)
        }
    }
}
