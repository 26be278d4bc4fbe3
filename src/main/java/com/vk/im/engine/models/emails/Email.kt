/*
 * Gives an e-mail address an id like other entities; it is always available.
 */
package com.vk.im.engine.models.emails

import com.vk.im.engine.models.WithId

/** An e-mail address that the user writes to (a dialog peer below -2e9). */
data class Email(private val emailId: Int, val address: String) : WithId {
    override fun getId(): Int = emailId
    override fun isAvailable(): Boolean = true
}
