/*
 * Lets a Serializer recreate AttachStory objects through AttachStory's Serializer constructor and
 * allocate null-filled arrays.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

class AttachStoryCreator : Serializer.Creator<AttachStory>() {
    override fun createFromStream(s: Serializer): AttachStory {
        return AttachStory(s)
    }

    override fun newArray(size: Int): Array<AttachStory?> {
        return arrayOfNulls(size)
    }
}
