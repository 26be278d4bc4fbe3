/*
 * Maps a message's send state to the int id that Msg writes to its stream.
 */
package com.vk.im.engine.models.messages

/** Where a message stands on its way to the server. */
enum class MsgSyncState(val id: Int) {
    DONE(0),
    SENDING(1),
    ERROR(2);

    companion object {
        /**
         * An unknown id reads back as DONE.
         */
        @JvmStatic
        fun fromId(id: Int): MsgSyncState = values().firstOrNull { it.id == id } ?: DONE
    }
}
