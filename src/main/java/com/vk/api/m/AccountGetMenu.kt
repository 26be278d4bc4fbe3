/*
 * Requests the account menu and turns the reply's "response" object into a MenuResponse, with
 * getVersion always reporting the fixed version string 5.96.
 */
package com.vk.api.m

import com.vk.api.base.ApiRequest
import com.vk.dto.menu.MenuResponse
import org.json.JSONObject

class AccountGetMenu : ApiRequest<MenuResponse>("account.getMenu") {

    private val version: String = "5.96"

    fun parseMenu(json: JSONObject): MenuResponse {
        // getJSONObject throws JSONException when "response" is absent.
        val response = json.getJSONObject("response")
        return MenuResponse.parseMenu(response)
    }

    override fun getVersion(): String {
        return version
    }

    override fun parseResponse(json: JSONObject): MenuResponse {
        return parseMenu(json)
    }
}
