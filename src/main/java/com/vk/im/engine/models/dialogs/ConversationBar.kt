/*
 * Streams the banner as its text, then canHide, then the button count, and then each button's
 * three strings.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer

/**
 * The service banner of a dialog: a text with buttons; a button either sends its callback data to the server
 * or opens its link. [canHide]: the user may hide the banner.
 */
data class ConversationBar(
    val text: String,
    val buttons: List<Button> = emptyList(),
    val canHide: Boolean = true
) : Serializer.StreamParcelableAdapter() {

    data class Button(val text: String, val callbackData: String? = null, val link: String? = null)

    override fun serializeTo(s: Serializer) {
        s.writeString(text)
        s.writeBoolean(canHide)
        s.writeInt(buttons.size)
        buttons.forEach {
            s.writeString(it.text)
            s.writeString(it.callbackData)
            s.writeString(it.link)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<ConversationBar>() {
            override fun create(s: Serializer): ConversationBar {
                val text = s.readString()!!
                // canHide is read into a local before the buttons because it comes first in the
                // stream, while the constructor takes buttons first.
                val canHide = s.readBoolean()
                // Button text must be present, because the !! throws on null; callbackData and
                // link may come back null.
                val buttons = List(s.readInt()) { Button(s.readString()!!, s.readString(), s.readString()) }
                return ConversationBar(text, buttons, canHide)
            }

            override fun newArray(size: Int) = arrayOfNulls<ConversationBar>(size)
        }
    }
}
