package com.vk.dto.stickers

/** A sticker pack of the store: its id and title, whether the user owns it or may buy it, and its stickers. */
class StickerStockItem(
        val id: Int,
        val title: String,
        val isPurchased: Boolean,
        val isBuyable: Boolean,
        val stickers: List<StickerItem?>)
