/*
 * Holds a menu entry key and a boolean flag. It writes both to a Serializer stream, and CREATOR
 * rebuilds them by reading in the same order: key, then flag.
 */
package com.vk.dto.menu

import com.vk.core.serialize.Serializer

data class MenuInfo(
    val key: String,
    val new: Boolean
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(serializer: Serializer) =
            with(serializer) {
                writeString(key)
                writeBoolean(new)
            }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<MenuInfo> = object : Serializer.Creator<MenuInfo>() {
            override fun createFromSerializer(serializer: Serializer) =
                    MenuInfo(key = serializer.readString()!!, new = serializer.readBoolean())

            override fun newArray(size: Int) =
                    arrayOfNulls<MenuInfo>(size)
        }
    }
}
