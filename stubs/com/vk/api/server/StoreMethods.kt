package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Stands in for the API server's store of sticker packs (store.getProducts, type "stickers"), kept as the server's own
 * data: two packs to buy, each with its stickers. The store answers unpaid: a pack is purchased for a user only where a
 * test's own call (setPurchasedForTest) says so. Their pictures are the server's placeholder art (AudioMethods' /cover/).
 */
object StoreMethods {

    private val packs = JSONArray()
    private val purchased = ConcurrentHashMap<Int, Set<Int>>()

    /** The packs that [userId] has purchased, in place of those set before (none: every pack unpaid again). */
    @JvmStatic
    fun setPurchasedForTest(userId: Int, vararg packIds: Int) {
        purchased[userId] = packIds.toSet()
    }

    private fun pack(id: Int, title: String, count: Int) {
        val stickers = JSONArray((1..count).map { JSONObject().put("id", id * 100 + it).put("url", AudioMethods.coverUrl("sticker${id * 100 + it}", 128)) })
        packs.put(JSONObject().put("id", id).put("title", title).put("stickers", stickers))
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
        pack(1, "Cats", 6)
        pack(2, "Dogs", 4)
        ApiServer.register("store.getProducts") { call ->
            if (call.string("type") != "stickers") throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: type")
            val items = (0 until packs.length()).map { JSONObject(packs.getJSONObject(it).toString()) }.onEach {
                val bought = it.getInt("id") in purchased[call.userId].orEmpty()
                it.put("purchased", if (bought) 1 else 0).put("can_purchase", if (bought) 0 else 1)
            }
            JSONObject().put("count", items.size).put("items", JSONArray(items))
        }
    }
}
