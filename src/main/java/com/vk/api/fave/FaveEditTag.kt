/*
 * Renames a fave tag by id via fave.editTag; a response of 1 means success, any other integer
 * means failure.
 */
package com.vk.api.fave

import com.vk.api.base.ApiRequest

import org.json.JSONObject

class FaveEditTag(id: Int, name: String) : ApiRequest<Boolean>("fave.editTag") {
    init {
        param("id", id)
        param("name", name)
    }

    override fun parseResponse(json: JSONObject) = parseSuccess(json)

    fun parseSuccess(json: JSONObject) = json.getInt("response") == 1
}
