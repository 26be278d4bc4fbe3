/*
 * Base type for sticker list items, each subclass supplying its own view type.
 */
package com.vk.stickers.b;

import com.vk.common.recycler.RecyclerItem;

public abstract class StickerBaseRecyclerItem extends RecyclerItem {
    public abstract int getViewType();
}
