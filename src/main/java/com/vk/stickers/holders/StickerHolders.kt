/*
 * Binds the three row kinds of the sticker keyboard to views built in code: an image for a
 * sticker, and text for a header or a buy row. Taps go to the shared keyboard listener, and when
 * that is null they do nothing.
 */
package com.vk.stickers.holders

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKImageView
import com.vk.stickers.R
import com.vk.stickers.StickersConfig
import com.vk.stickers.b.StickerBuyRecyclerItem
import com.vk.stickers.b.StickerHeaderRecyclerItem
import com.vk.stickers.b.StickerRecyclerItem
import com.vk.stickers.d.StickerKeyboardListener

/** A sticker's picture; a tap picks it (one of a pack not bought offers the pack, as its buy row does). */
class StickerHolder(context: Context, private val listener: StickerKeyboardListener?) : RecyclerView.ViewHolder(VKImageView(context)) {
    init {
        // Width fills its grid cell and height is half of StickersConfig.maxStickerSize, so 128
        // gives 64.
        itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, StickersConfig.maxStickerSize / 2)
    }

    fun bind(item: StickerRecyclerItem) {
        item.sticker.url?.let { (itemView as VKImageView).loadUrl(it) }
        // Only a pack that is known and not purchased offers the pack; a null pack or an owned one
        // picks the sticker.
        itemView.setOnClickListener { if (item.pack?.isPurchased == false) listener?.onStockSelected(item.pack) else listener?.onStickerSelected(item.sticker) }
    }
}

/** A pack's title. */
class StickerHeaderHolder(context: Context) : RecyclerView.ViewHolder(TextView(context)) {
    /**
     * Padding is set once per holder, and recycled holders keep it.
     */
    init {
        (itemView as TextView).setPadding(Screen.dp(12), Screen.dp(8), Screen.dp(12), Screen.dp(4))
    }

    /**
     * Only the text changes per bind, so a recycled header shows its new pack's title.
     */
    fun bind(item: StickerHeaderRecyclerItem) {
        (itemView as TextView).text = item.title
    }
}

/** A pack to get: its title and what a tap does (the pack is shown to be bought). */
class StickerBuyHolder(context: Context, private val listener: StickerKeyboardListener?) : RecyclerView.ViewHolder(TextView(context)) {
    init {
        (itemView as TextView).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(Screen.dp(12), Screen.dp(8), Screen.dp(12), Screen.dp(8))
        }
    }

    /**
     * The pack title fills the placeholder of the stickers_keyboard_buy string.
     */
    fun bind(item: StickerBuyRecyclerItem) {
        (itemView as TextView).text = itemView.context.getString(R.string.stickers_keyboard_buy, item.pack.title)
        // Set again on every bind, so a recycled row offers its current pack and not an earlier
        // one.
        itemView.setOnClickListener { listener?.onStockSelected(item.pack) }
    }
}
