/*
 * Holds one dictionary entry's words, parsed from JSON or read back from the stream. In the stream
 * the words go as a count followed by each word.
 */
package com.vk.dto.stickers

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/** An entry of the stickers' auto-suggest dictionary: the words that suggest it, and the query it last matched. */
class StickersDictionaryItem(val words: List<String>) : Serializer.StreamParcelableAdapter() {

    /**
     * Not written to the stream, so an entry read back from it has a null query until a caller
     * sets one.
     */
    var query: String? = null

    override fun serializeTo(s: Serializer) {
        s.writeInt(words.size)
        words.forEach { s.writeString(it) }
    }

    companion object {
        /** An entry of the server's dictionary: its `words`. */
        @JvmStatic
        fun parse(json: JSONObject): StickersDictionaryItem {
            // A missing words array gives an entry with no words.
            val array = json.optJSONArray("words")
            val words = ArrayList<String>()
            for (i in 0 until (array?.length() ?: 0)) words.add(array!!.getString(i))
            return StickersDictionaryItem(words)
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<StickersDictionaryItem>() {
            override fun create(s: Serializer) = StickersDictionaryItem(List(s.readInt()) { s.readString()!! })

            override fun newArray(size: Int) = arrayOfNulls<StickersDictionaryItem>(size)
        }
    }
}
