/*
 * Parses a store pack: id is required, each flag is true only for 1, and a missing stickers array
 * gives an empty list.
 */
package com.vk.dto.stickers

import org.json.JSONObject

/** A sticker pack of the store: its id and title, whether the user owns it or may buy it, and its stickers. */
class StickerStockItem(
        val id: Int,
        val title: String,
        val isPurchased: Boolean,
        val isBuyable: Boolean,
        val stickers: List<StickerItem?>) {
    companion object {
        /** A pack of store.getProducts: purchased (1/0), can_purchase (1/0), its stickers. */
        fun parse(json: JSONObject): StickerStockItem {
            val stickers = json.optJSONArray("stickers")
            // Each sticker entry must be an object, or getJSONObject throws, so parse never puts
            // null in the list.
            return StickerStockItem(json.getInt("id"), json.optString("title"), json.optInt("purchased") == 1,
                json.optInt("can_purchase") == 1, (0 until (stickers?.length() ?: 0)).map { StickerItem.parse(stickers!!.getJSONObject(it)) })
        }
    }
}
