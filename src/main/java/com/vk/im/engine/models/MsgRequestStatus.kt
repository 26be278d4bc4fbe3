/*
 * Request status with a stable integer id; fromId maps stored ids back by a linear search over the
 * cached values.
 */
package com.vk.im.engine.models

enum class MsgRequestStatus constructor(val id: Int) {

    NONE(0),
    PENDING(1),
    ACCEPTED(2),
    REJECTED(3),
    DELETED(4);

    fun isNoneOrAccepted(): Boolean = this == NONE || this == ACCEPTED

    companion object {
        private val VALUES = values()

        /**
         * An id outside 0..4 throws IllegalArgumentException.
         */
        fun fromId(id: Int): MsgRequestStatus {
            return VALUES.firstOrNull { it.id == id }
                    ?: throw IllegalArgumentException("Unknown id: $id")
        }
    }
}
