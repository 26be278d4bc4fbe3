/*
 * Fetches identity.getCard and hands the whole response object to IdentityCardData; a missing
 * response makes getJSONObject throw.
 */
package com.vk.api.identity

import com.vk.api.base.ApiRequest
import com.vk.dto.identity.IdentityCardData

import org.json.JSONObject

class IdentityGetCard : ApiRequest<IdentityCardData>("identity.getCard") {

    override fun parseResponse(json: JSONObject) = parseCard(json)

    fun parseCard(json: JSONObject): IdentityCardData {
        return IdentityCardData(json.getJSONObject("response"))
    }
}
