/*
 * Shows the editor's picture in an ImageView and hands out a drawable copy of it. The filter is
 * not stored here: getFilter asks the last FilterProvider given to setFilter each time it is
 * called.
 */
package com.vk.attachpicker.editor

import android.app.Activity
import android.graphics.Bitmap
import android.widget.ImageView
import com.vk.attachpicker.editor.filters.AllInOneFilter

/**
 * The editor's filtered picture. Device stand-in for the GL filter view: no shader runs on the host, the picture is
 * shown as it is and getBitmap gives a copy of it to draw the stickers and the drawing on.
 */
class SnapsterImageEditorView(activity: Activity) : ImageView(activity) {
    interface FilterProvider {
        fun getFilter(): AllInOneFilter
    }

    private var image: Bitmap? = null
    private var provider: FilterProvider? = null

    fun setImage(bitmap: Bitmap) {
        image = bitmap
        setImageBitmap(bitmap)
    }

    fun setFilter(provider: FilterProvider) {
        this.provider = provider
    }

    fun getFilter(): AllInOneFilter? = provider?.getFilter()

    /**
     * A mutable ARGB_8888 copy, so stickers and the drawing can be painted onto it while the shown
     * bitmap stays as set. It is null until setImage has run.
     */
    fun getBitmap(): Bitmap? = image?.copy(Bitmap.Config.ARGB_8888, true)

    /**
     * Only the provider is dropped, so getFilter returns null afterwards while the picture stays
     * shown.
     */
    fun release() {
        provider = null
    }
}

/** The filters' colour tables of the GL view. Device stand-in: none is held on the host. */
object LutManager {
    @JvmStatic
    fun release() {
    }
}
