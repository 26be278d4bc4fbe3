/*
 * Adds helpers to VKImageView that set a placeholder, size the view and load a sticker by url.
 */
package com.vk.stickers.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.vk.imageloader.view.VKImageView

/** A sticker's image, at the size it is given. */
class VKStickerCachedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VKImageView(context, attrs) {

    fun setPlaceholderImage(resId: Int) = hierarchy.setPlaceholderImage(resId)

    fun setSize(width: Int, height: Int) {
        // Without layout params yet, plain ViewGroup ones are made. Existing params are resized in
        // place and assigned again so that a new layout is requested.
        val params = layoutParams ?: ViewGroup.LayoutParams(width, height)
        params.width = width
        params.height = height
        layoutParams = params
    }

    fun loadSticker(url: String?, stickerId: Int) = loadUrl(url)
}
