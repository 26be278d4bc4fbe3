/*
 * Each sync state carries a stable id. fromId maps an unknown id, such as 7, to NOT_STARTED.
 */
package com.vk.im.engine.models.contacts

/** State of the phone-contacts sync. */
enum class ContactSyncState(val id: Int) {
    NOT_STARTED(0),
    IN_PROGRESS(1),
    DONE(2),
    DISABLED(3);

    companion object {
        @JvmStatic
        fun fromId(id: Int): ContactSyncState = values().firstOrNull { it.id == id } ?: NOT_STARTED
    }
}
