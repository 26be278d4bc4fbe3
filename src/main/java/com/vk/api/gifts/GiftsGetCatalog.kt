/*
 * Asks gifts.getCatalog for the "live" type and returns a mutable list with one CatalogedGift per
 * response item, in the server's order.
 */
package com.vk.api.gifts

import com.dalsaza.lite.api.models.CatalogedGift
import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** The gifts that can be given during a live video. */
class GiftsGetCatalog : ApiRequest<MutableList<CatalogedGift>>("gifts.getCatalog") {
    init {
        param("type", "live")
    }

    override fun parseResponse(json: JSONObject): MutableList<CatalogedGift> {
        val items = json.getJSONObject("response").getJSONArray("items")
        return MutableList(items.length()) { CatalogedGift(items.getJSONObject(it)) }
    }
}
