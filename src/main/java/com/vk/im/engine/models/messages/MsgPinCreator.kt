/*
 * Supplies Serializer with MsgPin instances read from streams and null-filled MsgPin arrays.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

class MsgPinCreator : Serializer.Creator<MsgPin>() {
    override fun create(s: Serializer) = MsgPin(s)
    override fun newArray(size: Int) = arrayOfNulls<MsgPin>(size)
}
