package com.vk.stickers

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.vk.im.engine.models.Sticker

/** The stickers and emoji keyboard of a composer: its tabs, whether stickers can be picked, who hears of a pick; it hides when the keyboard closes. */
class StickersView(context: Context) : FrameLayout(context) {

    interface StickersListener {
        fun onStickerSelected(sticker: Sticker)
    }

    private var listener: StickersListener? = null
    var isStickersEnabled = true
        private set
    var currentTab = 0
        private set

    fun setListener(listener: StickersListener?) {
        this.listener = listener
    }

    fun setStickersEnabled(enabled: Boolean) {
        isStickersEnabled = enabled
    }

    fun openTab(position: Int) {
        currentTab = position
    }

    /** A sticker of the keyboard was picked. */
    fun pick(sticker: Sticker) {
        if (isStickersEnabled) listener?.onStickerSelected(sticker)
    }

    fun hide() {
        visibility = View.GONE
    }
}
