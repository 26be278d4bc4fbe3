/*
 * Shows a sticker attachment in a box sized from StickersConfig.stickerSize, with 8 dp of extra
 * height, and loads its image by URL and sticker id. init sets the placeholder, a fit-to-start
 * scale and maximum sizes that include the same 8 dp. bind recomputes the size on every call
 * before loading the image.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.drawable.ScalingUtils
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.dpToPx
import com.vk.extensions.findView
import com.vk.stickers.StickersConfig
import com.vk.stickers.views.VKStickerCachedImageView
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.StickerAttachment

open class StickerHolder(parent: ViewGroup) : BaseStickerHolder(R.layout.attach_sticker, parent), View.OnClickListener {

    private val stickerView = itemView.findView<VKStickerCachedImageView>(android.support.design.R.id.image)

    init {
        stickerView.setPlaceholderImage(R.drawable.sticker_placeholder)
        stickerView.actualScaleType = ScalingUtils.ScaleType.FIT_START
        stickerView.maxWidth = StickersConfig.stickerSize
        // The 8 dp extra height matches the one added in bind, so the size set there never exceeds
        // this maximum.
        stickerView.maxHeight = StickersConfig.stickerSize + resources.dpToPx(8.0f)
        stickerView.setOnClickListener(this)
    }

    override fun bind(entry: NewsEntry) {
        val item = attachment
        // For any other attachment type the view is left as it was.
        if (item is StickerAttachment) {
            val stickerWidth: Int
            val stickerHeight: Int
            val desiredWidth = StickersConfig.stickerSize
            val desiredHeight = StickersConfig.stickerSize
            // Both desired sides equal stickerSize, so the else branch always runs and the box is
            // square. With a size of 100, the height is 100 and the width is 100 * 100 / 100f =
            // 100.
            if (desiredWidth > desiredHeight) {
                stickerWidth = StickersConfig.stickerSize
                stickerHeight = (desiredHeight * stickerWidth / desiredWidth.toFloat()).toInt()
            } else {
                stickerHeight = StickersConfig.stickerSize
                stickerWidth = (desiredWidth * stickerHeight / desiredHeight.toFloat()).toInt()
            }

            stickerView.setSize(stickerWidth, stickerHeight + resources.dpToPx(8.0f))

            stickerView.loadSticker(item.imageUrl, item.stickerId)
        }
    }

}
