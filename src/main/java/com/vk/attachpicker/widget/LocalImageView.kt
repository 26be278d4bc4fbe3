/*
 * Decodes the entry's image on a two-thread pool shared by every instance, then posts the bitmap
 * to the main thread. The entry field holds the latest request: a result that comes back for an
 * older entry is dropped, so only the last load sets the image and calls the callback. A failed
 * read sets a null bitmap and reports false.
 */
package com.vk.attachpicker.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView
import com.vk.mediastore.system.MediaStoreEntry
import java.util.concurrent.Executors

/** Shows a photo of the device: read off the main thread, scaled down to a preview (or the screen, for large). */
class LocalImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    interface OnLoadCallback {
        fun onLoad(success: Boolean)
    }

    private var callback: OnLoadCallback? = null
    private var entry: MediaStoreEntry? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setOnLoadCallback(callback: OnLoadCallback) {
        this.callback = callback
    }

    fun load(entry: MediaStoreEntry, large: Boolean) {
        this.entry = entry
        val size = if (large) resources.displayMetrics.widthPixels else PREVIEW_SIZE
        val resolver = context.contentResolver
        loader.execute {
            val bitmap = try {
                val options = BitmapFactory.Options()
                options.inSampleSize = 1
                // Doubles the sample size while halving once more would still leave the longest
                // side at least size. For a 4000x3000 entry at 256 it goes 1, 2, 4, 8 and stops
                // because 4000/16 = 250, so the decode is about 500x375. Zero dimensions leave it
                // at 1.
                while (maxOf(entry.width, entry.height) / (options.inSampleSize * 2) >= size) options.inSampleSize *= 2
                resolver.openInputStream(entry.path).use { BitmapFactory.decodeStream(it, null, options) }
            } catch (e: Exception) {
                null
            }
            main.post {
                // Reference check: a later load has replaced this entry.
                if (this.entry !== entry) return@post
                setImageBitmap(bitmap)
                callback?.onLoad(bitmap != null)
            }
        }
    }

    private companion object {
        const val PREVIEW_SIZE = 256
        val loader = Executors.newFixedThreadPool(2)
        val main = Handler(Looper.getMainLooper())
    }
}
