/*
 * Read-only view of a profile the messenger shows, with an id from WithId.
 */
package com.vk.im.engine.models

/** A user or group as shown by the messenger. */
interface Profile : WithId {
    val type: MemberType
    val name: String
    val isBlocked: Boolean
    val canBeKicked: Boolean
}
