package com.vk.stickers

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/** The sticker keyboard's view: its listener hears the sticker picked; it hides when the keyboard closes. */
class StickersView(context: Context) : FrameLayout(context) {

    /** Hears the sticker picked. */
    interface StickersListener {
        fun onStickerSelected(id: Int, imageUrl: String?)
    }

    private var listener: StickersListener? = null

    fun setListener(listener: StickersListener?) {
        this.listener = listener
    }

    fun hide() {
        visibility = View.GONE
    }
}
