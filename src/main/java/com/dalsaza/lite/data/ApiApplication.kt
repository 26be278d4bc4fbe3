package com.dalsaza.lite.data

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import org.json.JSONObject

/** A mini app of the platform: its id, title and icon (one size for each "icon_<px>" field of its JSON). */
class ApiApplication : Serializer.StreamParcelableAdapter {

    @JvmField var id: Int = 0
    @JvmField var title: String = ""
    @JvmField var icon: Image = Image.EMPTY

    constructor(json: JSONObject) {
        id = json.optInt("id")
        title = json.optString("title")
        val sizes = ArrayList<ImageSize>()
        for (key in json.keys()) {
            val px = key.removePrefix("icon_").toIntOrNull() ?: continue
            if (!key.startsWith("icon_")) continue
            sizes.add(ImageSize(json.getString(key), px, px, 'x'))
        }
        sizes.sortBy { it.width }
        icon = Image(sizes)
    }

    constructor(s: Serializer) {
        id = s.readInt()
        title = s.readString() ?: ""
        icon = s.readStreamParcelable(Image::class.java.classLoader) ?: Image.EMPTY
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(title)
        s.writeStreamParcelable(icon)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<ApiApplication> = object : Serializer.Creator<ApiApplication>() {
            override fun create(s: Serializer) = ApiApplication(s)
            override fun newArray(size: Int): Array<ApiApplication?> = arrayOfNulls(size)
        }
    }
}
