/*
 * Builds an empty chat title update and has it fill itself from the stream; newArray gives typed
 * arrays for parceling.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

/** Reads back a chat's title change, in the order that it writes itself. */
class Creator : Serializer.Creator<MsgChatTitleUpdate>() {
    override fun create(s: Serializer): MsgChatTitleUpdate = MsgChatTitleUpdate().apply { deserializeFrom(s) }
    override fun newArray(size: Int) = arrayOfNulls<MsgChatTitleUpdate>(size)
}
