package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image

/**
 * A feed entry that is one button: an icon, a title and a subtitle, and the action a tap performs; its track
 * data say where and when it was shown.
 */
class PromoButton(
    private val title: String?,
    private val subtitle: String?,
    private val icon: Image?,
    private val action: Action
) : NewsEntry() {

    /** What a tap does: [type] "open_url" opens [url]. */
    class Action(val type: String, val url: String?)

    /** The row's place in the list, the list it is in and the time it was shown. */
    class TrackData {
        var index = 0
            private set
        var source: String? = null
            private set
        var time = 0L
            private set

        fun setIndex(index: Int) { this.index = index }
        fun setSource(source: String?) { this.source = source }
        fun setTime(time: Long) { this.time = time }
    }

    private val trackData = TrackData()

    fun getTitle() = title
    fun getSubtitle() = subtitle
    fun getIcon() = icon
    fun getAction() = action
    fun getTrackData() = trackData

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeString(subtitle)
        s.writeStreamParcelable(icon)
        s.writeString(action.type)
        s.writeString(action.url)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<PromoButton>() {
            override fun create(s: Serializer) = PromoButton(s.readString(), s.readString(), s.readStreamParcelable(Image::class.java.classLoader), Action(s.readString()!!, s.readString()))

            override fun newArray(size: Int) = arrayOfNulls<PromoButton>(size)
        }
    }
}
