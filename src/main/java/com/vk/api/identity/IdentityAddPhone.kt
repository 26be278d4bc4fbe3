/*
 * Adds a phone number under a label via identity.addPhone, sending a local label by name and any
 * other by id.
 */
package com.vk.api.identity

import com.vk.api.base.ApiRequest
import com.vk.dto.identity.IdentityLabel
import com.vk.dto.identity.IdentityPhone

import org.json.JSONObject

class IdentityAddPhone(private val label: IdentityLabel, private val phoneNumber: String) : ApiRequest<IdentityPhone>("identity.addPhone") {
    init {
        param("phone_number", phoneNumber)
        if (label.isLocal()) {
            param("label_name", label.name)
        } else {
            param("label_id", label.id)
        }
    }

    override fun parseResponse(json: JSONObject) = parsePhone(json)

    fun parsePhone(json: JSONObject): IdentityPhone {
        val response = json.getJSONObject("response")
        // The returned phone is the string from the response, not phoneNumber, so the result holds
        // what the server sent back rather than the input.
        val phone = response.getString("phone")
        return IdentityPhone(label, phone, response.getInt("id"))
    }
}
