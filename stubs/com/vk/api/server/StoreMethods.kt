package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's store of sticker packs (store.getProducts, type "stickers"), kept as the server's own
 * data: a pack the user owns and one they may buy, each with its stickers. Their pictures are links on this server,
 * which serves none.
 */
internal object StoreMethods {

    private val packs = JSONArray()

    private fun pack(id: Int, title: String, purchased: Boolean, count: Int) {
        val stickers = JSONArray((1..count).map { JSONObject().put("id", id * 100 + it).put("url", ApiServer.host() + "/stickers/${id * 100 + it}.png") })
        packs.put(JSONObject().put("id", id).put("title", title).put("purchased", if (purchased) 1 else 0)
            .put("can_purchase", if (purchased) 0 else 1).put("stickers", stickers))
    }

    /** Sticker [id] as a message gives it: its pack and its picture, or null. */
    internal fun stickerJson(id: Int): JSONObject? = (0 until packs.length()).map { packs.getJSONObject(it) }.firstNotNullOfOrNull { p ->
        p.getJSONArray("stickers").let { s -> (0 until s.length()).map { s.getJSONObject(it) } }.firstOrNull { it.getInt("id") == id }?.let {
            JSONObject().put("product_id", p.getInt("id")).put("sticker_id", id).put("images", JSONArray().put(JSONObject().put("url", it.getString("url"))))
        }
    }

    /** Pack [id] as a message gives it (a gift of it): its title and its first sticker's picture, or null. */
    internal fun packJson(id: Int): JSONObject? = (0 until packs.length()).map { packs.getJSONObject(it) }.firstOrNull { it.getInt("id") == id }?.let {
        JSONObject().put("id", id).put("title", it.getString("title")).put("images", JSONArray().put(it.getJSONArray("stickers").getJSONObject(0)))
    }

    init {
        pack(1, "Cats", true, 6)
        pack(2, "Dogs", false, 4)
        ApiServer.register("store.getProducts") { call ->
            if (call.string("type") != "stickers") throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: type")
            JSONObject().put("count", packs.length()).put("items", packs)
        }
    }
}
