/*
 * Builds a docs.get request for one page of an owner's documents and parses the reply's response
 * object into a pagination list of Document.
 */
package com.vk.api.e

import com.vk.api.base.ApiRequest
import com.vk.core.common.VkPaginationList
import com.vk.core.common.VkPaginationListParser
import com.dalsaza.lite.api.Document

import org.json.JSONObject

class DocsGetRequest(ownerId: Int, offset: Int, count: Int, type: Int) : ApiRequest<VkPaginationList<Document>>("docs.get") {
    init {
        param("owner_id", ownerId)
        param("offset", offset)
        param("count", count)

        // A type of 0 or below leaves the filter out, so documents of every type are listed.
        if (type > 0) {
            param("type", type)
        }
    }

    override fun parseResponse(json: JSONObject) = parseDocs(json)

    fun parseDocs(json: JSONObject): VkPaginationList<Document> {
        return VkPaginationListParser.fromJson(json.optJSONObject("response"), Document.PARSER)
    }
}
