/*
 * Callbacks for the sticker keyboard: section chosen by index, sticker selected, sticker sent with
 * an index, stock item and string, and stock selected.
 */
package com.vk.stickers.d;

import com.vk.dto.stickers.StickerItem;
import com.vk.dto.stickers.StickerStockItem;

public interface StickerKeyboardListener {
    void onSectionSelected(int i);

    void onStickerSelected(StickerItem stickerItem);

    void onStickerSent(int i, StickerStockItem stickerStockItem, String str);

    void onStockSelected(StickerStockItem stickerStockItem);
}
