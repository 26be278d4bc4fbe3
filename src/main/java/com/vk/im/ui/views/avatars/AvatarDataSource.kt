/*
 * Starts one pipeline data source per image, at most four, and counts them down as each finishes.
 * When the last one arrives, all of them are drawn into one new bitmap, which becomes this
 * source's single final result. Any failure fails the whole composition, and cancelling one child,
 * or closing this source, closes every child.
 */
package com.vk.im.ui.views.avatars

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.AbstractDataSource
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSubscriber
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import com.facebook.imagepipeline.image.ImmutableQualityInfo
import com.vk.im.engine.models.Image

/**
 * A chat's avatar composed of its members' avatars: each image fetched through the pipeline, then drawn, cropped
 * to fill, into its cell of one square of [size] px: one image fills it; two stand side by side; three are one on
 * the left and two stacked on the right; four (and only the first four of more) take the quarters. Cells are
 * [divider] px apart, the gap left clear. [key] names the composition (the images, size and divider).
 */
class AvatarDataSource(images: List<Image>, val key: String, private val size: Int, private val divider: Int) :
    AbstractDataSource<CloseableReference<CloseableImage>>() {

    private val helper = AvatarDataSourceHelper()
    private val sources = helper.createDataSources(images.take(4))
    /**
     * The children still to finish; reaching 0 triggers the drawing.
     */
    private var pending = sources.size

    // Each image's source stays open (its result held) until all have come and the composition is drawn.
    private val subscriber = object : DataSubscriber<CloseableReference<CloseableImage>> {
        override fun onNewResult(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            // Intermediate results are ignored; only a finished source is counted.
            if (!dataSource.isFinished) return
            // Decremented under this source's lock, so exactly one callback sees 0 even when
            // children report on different threads. CallerThreadExecutor runs each callback on
            // whichever thread delivers it.
            val last = synchronized(this@AvatarDataSource) { --pending == 0 }
            if (last) compose()
        }

        override fun onFailure(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            // One failed image fails the composition, and closing all children releases the images
            // already fetched.
            setFailure(dataSource.failureCause)
            sources.forEach { it.close() }
        }

        override fun onCancellation(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            // Cancelling any child closes this source and, with it, all the others.
            close()
        }

        override fun onProgressUpdate(dataSource: DataSource<CloseableReference<CloseableImage>>) {
        }
    }

    init {
        // With no images nothing is subscribed, and the source fails at once.
        if (sources.isEmpty()) setFailure(IllegalArgumentException("no images"))
        // sources and pending are set above these subscriptions because a child that has already
        // finished reports during subscribe, before init ends.
        sources.forEach { it.subscribe(subscriber, CallerThreadExecutor.getInstance()) }
    }

    private fun compose() {
        // A new ARGB bitmap starts transparent, so the gaps and the cells of missing images stay
        // clear.
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        val src = helper.srcRect
        val dst = helper.dstRect
        sources.forEachIndexed { index, source ->
            val reference = source.result
            // Only static bitmaps are drawn; a null or non-static result leaves its cell empty.
            val bitmap = (reference?.get() as? CloseableStaticBitmap)?.underlyingBitmap
            if (bitmap != null) {
                cell(index, sources.size, dst)
                crop(bitmap, dst, src)
                canvas.drawBitmap(bitmap, src, dst, paint)
            }
            // Once drawn, the image is held in the result bitmap, so each child's reference and
            // source are closed here.
            CloseableReference.closeSafely(reference)
            source.close()
        }
        // SimpleBitmapReleaser frees the bitmap when the last reference closes; true marks this
        // result as final.
        setResult(CloseableReference.of<CloseableImage>(
            CloseableStaticBitmap(result, SimpleBitmapReleaser.getInstance(), ImmutableQualityInfo.FULL_QUALITY, 0)), true)
    }

    /** The cell of image [index] of [count]. */
    private fun cell(index: Int, count: Int, out: Rect) {
        // E.g. size 100, divider 4: near is 48 and far is 52, so two cells span x 0..48 and
        // 52..100. With three, image 0 takes the left half and images 1 and 2 the top and bottom
        // right. With four, indexes 0 to 3 go left-top, right-top, left-bottom and right-bottom.
        val near = (size - divider) / 2
        val far = (size + divider) / 2
        when {
            count == 1 -> out.set(0, 0, size, size)
            count == 2 || (count == 3 && index == 0) -> out.set(if (index == 0) 0 else far, 0, if (index == 0) near else size, size)
            count == 3 -> out.set(far, if (index == 1) 0 else far, size, if (index == 1) near else size)
            else -> out.set(if (index % 2 == 0) 0 else far, if (index < 2) 0 else far, if (index % 2 == 0) near else size, if (index < 2) near else size)
        }
    }

    /** The middle part of [bitmap] that has the proportions of [cell]. */
    private fun crop(bitmap: Bitmap, cell: Rect, out: Rect) {
        // Scaling by the smaller ratio keeps the crop inside the bitmap. E.g. a 200 x 100 bitmap
        // in a 48 x 100 cell: scale = min(4.17, 1) = 1, so the crop is 48 x 100 starting at left
        // 76.
        val scale = Math.min(bitmap.width.toFloat() / cell.width(), bitmap.height.toFloat() / cell.height())
        val width = Math.round(cell.width() * scale)
        val height = Math.round(cell.height() * scale)
        val left = (bitmap.width - width) / 2
        val top = (bitmap.height - height) / 2
        out.set(left, top, left + width, top + height)
    }

    override fun close(): Boolean {
        // Children are closed first, so their images are released together with this source.
        sources.forEach { it.close() }
        return super.close()
    }

    companion object {
        val srcRect: ThreadLocal<Rect> = object : ThreadLocal<Rect>() {
            override fun initialValue() = Rect()
        }

        val dstRect: ThreadLocal<Rect> = object : ThreadLocal<Rect>() {
            override fun initialValue() = Rect()
        }

        val stringBuilder: ThreadLocal<StringBuilder> = object : ThreadLocal<StringBuilder>() {
            override fun initialValue() = AvatarDataSourceCompanionStringBuilderClosure2()
        }
    }
}
