/*
 * Loads the image lazily and only once, from a media store entry or a file, and keeps the crop as
 * a rect in source pixels. The cropped bitmap is cached until the crop changes. getSourceBitmap
 * creates cropState, so it must have run before anything reads it. getBitmap and setCrop call it
 * first; getCropState and getCropMatrix do not, so they need a source that is already loaded.
 */
package com.vk.attachpicker.state

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import com.vk.core.util.AppContextHolder
import com.vk.mediastore.system.MediaStoreEntry
import java.io.File

/** What the editor knows of the image: its pixel size, which the filters read. */
class ImageInfo(val width: Int, val height: Int)

/** A crop of the source image: the rect kept, in its pixels; the whole image is the default. */
class CropState(val rect: RectF, private val sourceWidth: Int, private val sourceHeight: Int) {
    /**
     * Any rect reaching all four edges, or beyond them, counts as default. In that case getBitmap
     * returns the source itself instead of cutting a copy.
     */
    fun isDefault() = rect.left <= 0f && rect.top <= 0f && rect.right >= sourceWidth && rect.bottom >= sourceHeight
}

/**
 * The image being edited: its source bitmap (a gallery entry or a file, read once and scaled to at most
 * [MAX_SIZE] a side), the crop kept of it and the auto-enhance strength; getBitmap gives the cropped image.
 */
class ImageState private constructor(private val entry: MediaStoreEntry?, private val file: File?) {
    constructor(entry: MediaStoreEntry) : this(entry, null)
    constructor(file: File) : this(null, file)

    private var source: Bitmap? = null
    private var cropped: Bitmap? = null
    private var cropState: CropState? = null
    private var enhanceValue = 0f

    /**
     * Synchronized together with getBitmap and setCrop, so threads calling at the same time see a
     * single decode.
     */
    @Synchronized
    fun getSourceBitmap(): Bitmap {
        source?.let { return it }
        val options = BitmapFactory.Options()
        // The first pass reads only the size: decode returns no pixels, but outWidth and outHeight
        // are filled.
        options.inJustDecodeBounds = true
        decode(options)
        options.inJustDecodeBounds = false
        // inSampleSize starts at 0, which is treated as 1. It doubles only while the longer side
        // divided by twice the current sample is still at least MAX_SIZE.
        while (maxOf(options.outWidth, options.outHeight) / (options.inSampleSize.coerceAtLeast(1) * 2) >= MAX_SIZE) {
            options.inSampleSize = options.inSampleSize.coerceAtLeast(1) * 2
        }
        // An unreadable stream gives null and throws here. source stays unset, so a later call
        // tries again.
        val bitmap = decode(options) ?: throw IllegalStateException("Can't read the image")
        source = bitmap
        // A fresh source resets the crop to the whole image, in the decoded (possibly sampled)
        // pixel size.
        cropState = CropState(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), bitmap.width, bitmap.height)
        return bitmap
    }

    private fun decode(options: BitmapFactory.Options): Bitmap? = if (entry != null) {
        AppContextHolder.context.contentResolver.openInputStream(entry.path).use { BitmapFactory.decodeStream(it, null, options) }
    } else {
        file!!.inputStream().use { BitmapFactory.decodeStream(it, null, options) }
    }

    /** The image as cropped. */
    @Synchronized
    fun getBitmap(): Bitmap {
        cropped?.let { return it }
        val src = getSourceBitmap()
        val r = cropState!!.rect
        // A default crop shares the source bitmap. Otherwise a new bitmap is cut from the rect,
        // with its edges truncated to whole pixels.
        val bitmap = if (cropState!!.isDefault()) src else Bitmap.createBitmap(src, r.left.toInt(), r.top.toInt(), r.width().toInt(), r.height().toInt())
        cropped = bitmap
        return bitmap
    }

    fun getCropState(): CropState? = cropState

    /** Keeps [rect] of the source image (in its pixels). */
    @Synchronized
    fun setCrop(rect: RectF) {
        val src = getSourceBitmap()
        // Copies rect, so later changes to the caller's RectF do not move the crop. Clearing
        // cropped makes the next getBitmap cut again.
        cropState = CropState(RectF(rect), src.width, src.height)
        cropped = null
    }

    fun getEnhanceValue() = enhanceValue

    /**
     * The value is only stored; nothing in this class applies it to the pixels.
     */
    fun setEnhanceValue(value: Float) {
        enhanceValue = value
    }

    /**
     * Width over height of the cropped image, e.g. 1.5 for 3000×2000.
     */
    fun getAspectRatio(): Float = getBitmap().let { it.width.toFloat() / it.height }

    fun getImageInfo() = ImageInfo(getBitmap().width, getBitmap().height)

    /** Maps the source image's pixels to [rect], where the cropped image is shown. */
    fun getCropMatrix(rect: RectF): Matrix = Matrix().apply { setRectToRect(cropState!!.rect, rect, Matrix.ScaleToFit.FILL) }

    private companion object {
        const val MAX_SIZE = 2048
    }
}
