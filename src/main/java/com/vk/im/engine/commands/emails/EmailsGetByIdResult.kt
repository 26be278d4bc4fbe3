/*
 * Holds two email maps, emails and changes, and both default to empty.
 */
package com.vk.im.engine.commands.emails

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.emails.Email

private data class EmailsGetByIdResult(val emails: EntityIntMap<Email> = EntityIntMap(0),
                                    val changes: EntityIntMap<Email> = EntityIntMap(0)) {

    override fun toString(): String {
        // The text starts with "Result", not the class name.
        return "Result(emails=$emails, changes=$changes)"
    }
}
