/*
 * Builds playlist cover mosaics away from the UI thread: one low-priority named thread, created by
 * the factory, runs every combining task that UrlsSupplier submits. Each get() call returns an
 * empty data source at once. The worker then fetches the covers one after another, blocks on each,
 * draws them into a square bitmap and publishes that bitmap as the source's result. The executor
 * is a single thread held in the companion, so mosaics requested by all views are built strictly
 * in submission order.
 */
package com.vk.music.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import com.facebook.common.internal.Supplier
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSources
import com.facebook.datasource.SimpleDataSource
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import com.facebook.imagepipeline.image.ImmutableQualityInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.vk.dto.music.Thumb
import com.vk.imageloader.FrescoWrapper
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

private object MusicThumbsThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        val thread = Thread(runnable, "music-thumbs-thread")
        // Priority 2 is below Thread.NORM_PRIORITY (5), so mosaic work yields to threads at normal
        // priority.
        thread.priority = 2
        return thread
    }
}

/**
 * The 2x2 mosaic of a playlist's covers: the pictures at [urls] (fetched through the image pipeline, on the music
 * thumbs thread) drawn into the four quarters of one square picture of the view's size; with fewer than four, they
 * repeat in turn. A cover that can't be had leaves its quarter empty.
 */
internal class UrlsSupplier(private val urls: List<String>, private val view: ThumbsImageView, private val thumbs: List<Thumb?>) :
    Supplier<DataSource<CloseableReference<CloseableImage>>> {

    override fun get(): DataSource<CloseableReference<CloseableImage>> {
        val result = SimpleDataSource.create<CloseableReference<CloseableImage>>()
        // The size is read on the calling thread before the task is queued; a view not yet laid
        // out (0x0) gets DEFAULT_SIZE, so 256 gives 128-pixel quarters.
        val size = maxOf(view.width, view.height).takeIf { it > 0 } ?: DEFAULT_SIZE
        combiner.execute {
            val mosaic = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(mosaic)
            val half = size / 2
            for (cell in 0 until 4) {
                // Cells cycle through the list: with two URLs, cells 0..3 use URLs 0,1,0,1; with
                // three, the fourth cell repeats the first.
                val url = urls[cell % urls.size]
                // An empty URL stands for a missing thumb and leaves its quarter transparent.
                if (url.isEmpty()) continue
                val image = try {
                    FrescoWrapper.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(Uri.parse(url)), null).let { source ->
                        try {
                            // Blocks this worker thread until the pipeline finishes; the data
                            // source is closed afterwards either way, while the returned image
                            // reference remains to be closed here.
                            DataSources.waitForFinalResult(source)
                        } finally {
                            source.close()
                        }
                    }
                } catch (e: Throwable) {
                    // Any fetch failure leaves only this quarter blank and does not fail the whole
                    // mosaic.
                    null
                }
                // use closes the image reference after drawing, so each decoded cover is released
                // once it has been copied into the mosaic.
                image?.use {
                    (it.get() as? CloseableBitmap)?.underlyingBitmap?.let { bitmap ->
                        val x = (cell % 2) * half
                        val y = (cell / 2) * half
                        canvas.drawBitmap(bitmap, null, Rect(x, y, x + half, y + half), null)
                    }
                }
            }
            // The result is set even when every cell stayed blank; the mosaic is wrapped as a
            // closeable static bitmap with rotation 0, released through the simple bitmap
            // releaser.
            result.setResult(CloseableReference.of<CloseableImage>(CloseableStaticBitmap(mosaic, SimpleBitmapReleaser.getInstance(), ImmutableQualityInfo.FULL_QUALITY, 0)))
        }
        return result
    }

    private companion object {
        const val DEFAULT_SIZE = 256
        val combiner = Executors.newSingleThreadExecutor(MusicThumbsThreadFactory)
    }
}
