/*
 * Defines the three row kinds of the sticker keyboard grid, each with the view type its adapter
 * uses: header 0, sticker 1, buy 2.
 */
package com.vk.stickers.b

import com.vk.dto.stickers.StickerItem
import com.vk.dto.stickers.StickerStockItem
import com.vk.stickers.StickersConfig

/** A sticker of the keyboard: of pack [packId] (-1 recent, -3 favourites), and where it was picked from ([source]). */
class StickerRecyclerItem(val sticker: StickerItem, val packId: Int, val pack: StickerStockItem?, val source: String) : StickerBaseRecyclerItem() {
    /**
     * Keeps the base span size, unlike the full-width header and buy rows below.
     */
    override fun getViewType() = 1
}

/** A pack's title over its stickers, the whole width of the keyboard. */
class StickerHeaderRecyclerItem(val title: String, val packId: Int) : StickerBaseRecyclerItem() {
    override fun getViewType() = 0

    /**
     * Equal to the column count, so the row fills a whole line of the grid.
     */
    override fun getSpanSize() = StickersConfig.columnCount
}

/** The row that offers a pack the user doesn't own yet, over its stickers. */
class StickerBuyRecyclerItem(val pack: StickerStockItem) : StickerBaseRecyclerItem() {
    override fun getViewType() = 2

    /**
     * Same full-width span as the header, so the buy row never shares a line with stickers.
     */
    override fun getSpanSize() = StickersConfig.columnCount
}
