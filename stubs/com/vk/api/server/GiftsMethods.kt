package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's gifts catalogue (gifts.getCatalog, type "live"): the gifts that can be given during
 * a live video, kept as the server's own data: a free one, a paid one priced in stars, and a limited paid one with
 * how many are left. Their pictures are links on this server, which serves none.
 */
internal object GiftsMethods {

    private val catalog = JSONArray()

    private fun gift(id: Int, price: Int, free: Boolean, left: Int?) {
        val thumbs = JSONObject().put("id", id)
        for (size in intArrayOf(48, 96, 256)) thumbs.put("thumb_$size", ApiServer.host() + "/gifts/${id}_$size.png")
        val item = JSONObject().put("gift", thumbs).put("price", price).put("free", if (free) 1 else 0)
        if (left != null) item.put("gifts_left", left)
        catalog.put(item)
    }

    init {
        gift(1, 0, true, null)
        gift(2, 15, false, null)
        gift(3, 40, false, 3)
        ApiServer.register("gifts.getCatalog") { call ->
            if (call.string("type") != "live") throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: type")
            // gifts_left never goes down here, because no method gives a gift.
            JSONObject().put("count", catalog.length()).put("items", catalog)
        }
    }
}
