/*
 * Edits a saved email's address and label via identity.editEmail, sending a local label by name
 * and any other by id.
 */
package com.vk.api.identity

import com.vk.api.base.ApiRequest
import com.vk.dto.identity.IdentityEmail
import com.vk.dto.identity.IdentityLabel

import org.json.JSONObject

class IdentityEditEmail(private val id: Int, private val label: IdentityLabel, private val email: String) :
    ApiRequest<IdentityEmail>("identity.editEmail") {
    init {
        param("id", id)
        param("email", email)
        if (label.isLocal()) {
            param("label_name", label.name)
        } else {
            param("label_id", label.id)
        }
    }

    override fun parseResponse(json: JSONObject) = parseEmail(json)

    fun parseEmail(json: JSONObject): IdentityEmail {
        // The response is not read; the result is rebuilt from the constructor's id, label and
        // email.
        return IdentityEmail(label, email, id)
    }
}
