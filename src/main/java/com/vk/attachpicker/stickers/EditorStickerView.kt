/*
 * Builds a horizontally scrolling row of 72dp sticker pictures on the editor background. refresh
 * rebuilds the row from whatever PickerStickers has loaded so far, so it must be called again to
 * show stickers that arrive later. A tap wraps the item and its bitmap in a new BitmapSticker for
 * the listener.
 */
package com.vk.attachpicker.stickers

import android.app.Activity
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import com.dalsaza.lite.R
import com.vk.attachpicker.util.PickerStickers
import com.vk.core.util.Screen

/** The editor's sticker panel: the pictures of the user's stickers in a row; a tap puts one on the photo. */
class EditorStickerView(activity: Activity, private val listener: StickerClickListener) : FrameLayout(activity) {
    interface StickerClickListener {
        fun onBitmapStickerSelected(sticker: BitmapSticker)
    }

    private val row = LinearLayout(activity)

    init {
        setBackgroundResource(R.color.editor_background)
        addView(HorizontalScrollView(activity).apply { addView(row) }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Replaces all padding, so left, right and bottom become 0.
     */
    fun setTopPadding(padding: Int) = setPadding(0, padding, 0, 0)

    fun refresh() {
        // Clearing first keeps repeated refreshes from adding duplicate pictures.
        row.removeAllViews()
        for ((item, bitmap) in PickerStickers.getStickers()) {
            row.addView(ImageView(context).apply {
                setImageBitmap(bitmap)
                setOnClickListener { listener.onBitmapStickerSelected(BitmapSticker(item, bitmap)) }
            }, LinearLayout.LayoutParams(Screen.dp(72), Screen.dp(72)))
        }
    }
}
