/*
 * Adds an email under a label via identity.addEmail and returns an IdentityEmail that pairs the
 * constructor's label and email with the id from the response.
 */
package com.vk.api.identity

import com.vk.api.base.ApiRequest
import com.vk.dto.identity.IdentityEmail
import com.vk.dto.identity.IdentityLabel

import org.json.JSONObject

class IdentityAddEmail(private val label: IdentityLabel, private val email: String) : ApiRequest<IdentityEmail>("identity.addEmail") {
    init {
        param("email", email)
        // A local label is sent by name, any other by its id.
        if (label.isLocal()) {
            param("label_name", label.name)
        } else {
            param("label_id", label.id)
        }
    }

    override fun parseResponse(json: JSONObject) = parseEmail(json)

    fun parseEmail(json: JSONObject): IdentityEmail {
        val response = json.getJSONObject("response")
        return IdentityEmail(label, email, response.getInt("id"))
    }
}
