/*
 * Rebuilds MsgChatMemberInvite objects from a Serializer stream and allocates null-filled arrays
 * of that type.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

class MsgChatMemberInviteCreator : Serializer.Creator<MsgChatMemberInvite>() {
    override fun create(s: Serializer) = MsgChatMemberInvite(s)
    override fun newArray(size: Int) = arrayOfNulls<MsgChatMemberInvite>(size)
}
