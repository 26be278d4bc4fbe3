/*
 * Serializer creator that rebuilds a Poll by passing the stream to Poll's own constructor.
 */
package com.vk.dto.polls

import com.vk.core.serialize.Serializer

class PollCreator : Serializer.Creator<Poll>() {
    override fun createFromSerializer(serializer: Serializer): Poll? {
        return Poll(serializer)
    }

    override fun newArray(size: Int): Array<Poll?> = arrayOfNulls(size)
}
