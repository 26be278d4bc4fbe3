/*
 * Lays the sticker grid out in StickersConfig.columnCount columns and lets a position provider
 * decide which rows span all of them. It also reports fast scrolls of the keyboard.
 */
package com.vk.stickers

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

/** The sticker keyboard's grid: stickers in columns, header and buy rows the whole width. */
class StickersRecyclerView(context: Context) : RecyclerView(context) {
    /** Which rows are not stickers, and the index of a sticker among its adapter's. */
    interface PositionProvider {
        fun getStickerPosition(position: Int): Int
        fun isNonStickerItem(position: Int): Boolean
    }

    fun setPositionProvider(provider: PositionProvider) {
        // Replaces the layout manager on each call. The span count is read once here, while
        // getSpanSize reads columnCount again for every row.
        layoutManager = GridLayoutManager(context, StickersConfig.columnCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // With 5 columns, a header or buy row takes span 5 and a sticker takes 1, so five
                // stickers fill a line.
                override fun getSpanSize(position: Int) = if (provider.isNonStickerItem(position)) StickersConfig.columnCount else 1
            }
        }
    }
}

/** The sticker keyboard's statistics. */
class StickersKeyboardAnalytics {
    /**
     * Each call builds and commits one stickers_keyboard event with the action fast_scroll.
     */
    fun onFastScroll() = com.dalsaza.lite.data.Analytics.track("stickers_keyboard").addParam("action", "fast_scroll").commit()
}
