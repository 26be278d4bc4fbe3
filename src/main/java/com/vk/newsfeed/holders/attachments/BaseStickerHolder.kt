/*
 * Subclass rows can register this holder as the click listener of their views. A tap then reaches
 * onClick, which does nothing unless a subclass overrides it.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup

/** A feed row that shows a sticker attachment; a tap on a sticker opens its pack, of which the app has no screen: it does nothing. */
abstract class BaseStickerHolder(layoutId: Int, parent: ViewGroup) : BaseAttachmentHolder(layoutId, parent), View.OnClickListener {
    override fun onClick(v: View) {}
}
