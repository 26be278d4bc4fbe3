/*
 * Sends photo editor events through Analytics. Each tracker names an event, adds parameters and
 * commits it. EditorAnalytics is one shared instance reached through getInstance, while
 * PhotoAttachesAnalytics reports one summary for each edited attach.
 */
package com.vk.attachpicker.analytics

import com.dalsaza.lite.data.Analytics
import com.vk.attachpicker.editor.api.ApiFilterWrapper
import com.vk.attachpicker.stickers.StickersDrawingView
import com.vk.dto.stickers.StickerItem

/** The photo editor's statistics: which tools were used (active: the photo was saved with it). */
class EditorAnalytics private constructor() {
    /**
     * Used by every single-tool tracker. The event is always photo_editor with a tool name and an
     * active flag.
     */
    private fun track(tool: String, active: Boolean) =
        Analytics.track("photo_editor").addParam("tool", tool).addParam("active", active).commit()

    /**
     * Crop is always reported as active.
     */
    fun trackCrop() = track("crop", true)

    fun trackStickers(stickers: List<StickerItem>, active: Boolean) =
        Analytics.track("photo_editor").addParam("tool", "stickers").addParam("ids", stickers.joinToString(",") { it.id.toString() })
            .addParam("active", active).commit()

    fun trackStickerPanel(active: Boolean) = track("sticker_panel", active)

    fun trackText(active: Boolean) = track("text", active)

    fun trackFilter(active: Boolean) = track("filter", active)

    fun trackEnhance(active: Boolean) = track("enhance", active)

    fun trackDrawing(active: Boolean) = track("drawing", active)

    /**
     * The save event carries an action parameter instead of a tool.
     */
    fun trackSave() = Analytics.track("photo_editor").addParam("action", "save").commit()

    companion object {
        // Created once with the private constructor. getInstance always returns this same object.
        private val instance = EditorAnalytics()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Statistics of photos sent as attaches. */
object PhotoAttachesAnalytics {
    fun onPhotoEdited(fromFile: Boolean, stickers: StickersDrawingView.State, drawn: Boolean, filter: ApiFilterWrapper, enhance: Float) =
        Analytics.track("photo_attach_edited").addParam("source", if (fromFile) "camera" else "gallery")
            .addParam("stickers", stickers.getStickers().size).addParam("drawing", drawn).addParam("filter", filter.id)
            .addParam("enhance", enhance).commit()
}
