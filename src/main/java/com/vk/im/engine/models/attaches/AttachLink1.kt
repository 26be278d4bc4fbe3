/*
 * Holds a url, an int and a boolean. writeToStream writes them one after another, with no length
 * or version prefix, and reading them back is left to AttachLink1Creator.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

/**
 * The three values that AttachLink1Creator reads back, in its order: a link's url, an id and a flag. Nothing else
 * names it, so the two last ones are named plainly.
 */
data class AttachLink1(val url: String, val id: Int, val flag: Boolean) : Serializer.StreamParcelableAdapter() {
    override fun writeToStream(s: Serializer) {
        s.writeString(url)
        s.writeInt(id)
        s.writeBoolean(flag)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachLink1> = AttachLink1Creator()
    }
}
