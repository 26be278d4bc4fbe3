package com.vk.stickers

import android.content.Context
import android.widget.FrameLayout
import com.vk.im.engine.models.Sticker

/** The stickers and emoji keyboard of a composer: its tabs, whether stickers can be picked, who hears of a pick. */
class StickersView(context: Context) : FrameLayout(context) {

    interface Listener {
        fun onStickerSelected(sticker: Sticker)
    }

    private var listener: Listener? = null
    var isStickersEnabled = true
        private set
    var currentTab = 0
        private set

    fun setListener(listener: Listener?) {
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
}
