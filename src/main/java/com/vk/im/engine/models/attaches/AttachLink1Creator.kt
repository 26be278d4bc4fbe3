/*
 * Rebuilds an AttachLink1 from a Serializer by reading a string, an int and a boolean in that
 * order; a null string throws.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

class AttachLink1Creator : Serializer.Creator<AttachLink1>() {

    override fun createFromStream(serializer: Serializer): AttachLink1 {
        return AttachLink1(
                serializer.readString()!!,
                serializer.readInt(),
                serializer.readBoolean()
        )
    }

    override fun newArray(length: Int): Array<AttachLink1?> {
        return arrayOfNulls(length)
    }
}
