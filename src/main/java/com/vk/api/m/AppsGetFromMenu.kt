/*
 * Requests menu applications of the given filter type, five at most, and builds an ApiApplication
 * from each object in response.items, in array order.
 */
package com.vk.api.m

import com.vk.api.base.ApiRequest
import com.dalsaza.lite.data.ApiApplication
import org.json.JSONObject

class AppsGetFromMenu(private val type: String = "html") : ApiRequest<List<ApiApplication>>("apps.getFromMenu") {

    init {
        // The count is fixed at five and cannot be changed by callers.
        addIntParam("count", 5)
        addParam("filter", type)
    }

    fun parseApps(json: JSONObject): List<ApiApplication> {
        val array = json.optJSONObject("response").optJSONArray("items")
        val list = mutableListOf<ApiApplication>()
        (0 until array.length()).forEach { i ->
            val item = array.optJSONObject(i)
            // Entries that are not JSON objects give null from optJSONObject and are skipped, so
            // the list can be shorter than the array.
            item?.let {
                val apiApp = ApiApplication(it)
                list.add(apiApp)
            }
        }

        return list
    }

    override fun parseResponse(json: JSONObject): List<ApiApplication> {
        return parseApps(json)
    }

    companion object
}
