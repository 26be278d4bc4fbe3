/*
 * Writes the keyboard as a row count, then for each row its button count followed by each button's
 * text and payload. create reads it back with nested List builders, which read the stream in index
 * order. For example, rows [[A, B], [C]] are written as 2, 2, A, B, 1, C.
 */
package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer

/** A bot's keyboard in a dialog: rows of buttons, each a label with the payload that a press sends. */
class BotKeyboard(val rows: List<List<Button>>) : Serializer.StreamParcelableAdapter() {

    class Button(val text: String, val payload: String)

    val rowsCount: Int get() = rows.size

    override fun serializeTo(s: Serializer) {
        s.writeInt(rows.size)
        rows.forEach { row ->
            s.writeInt(row.size)
            row.forEach { s.writeString(it.text); s.writeString(it.payload) }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<BotKeyboard>() {
            override fun create(s: Serializer) = BotKeyboard(List(s.readInt()) { List(s.readInt()) { Button(s.readString(), s.readString()) } })

            override fun newArray(size: Int) = arrayOfNulls<BotKeyboard>(size)
        }
    }
}
