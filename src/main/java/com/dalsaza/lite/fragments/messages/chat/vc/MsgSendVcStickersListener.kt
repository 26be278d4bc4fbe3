package com.dalsaza.lite.fragments.messages.chat.vc

import com.dalsaza.lite.attachments.StickerAttachment
import com.dalsaza.lite.ui.WriteBar
import com.vk.im.engine.models.Sticker
import com.vk.stickers.StickersView

/** A sticker picked in the composer's keyboard or suggestions goes into its write bar, which sends it at once. */
class MsgSendVcStickersListener(private val vc: MsgSendVc) : StickersView.Listener {
    var writeBar: WriteBar? = null

    override fun onStickerSelected(sticker: Sticker) {
        writeBar?.addAttachment(StickerAttachment(sticker))
    }
}
