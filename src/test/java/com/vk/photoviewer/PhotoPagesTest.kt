package com.vk.photoviewer

import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.image.ImmutableQualityInfo
import com.vk.mediastore.system.MediaStoreEntry
import com.vk.photogallery.GalleryState2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Photo viewer pages (D4): high-quality load, click, back key, pre-draw, gallery state. */
@RunWith(RobolectricTestRunner::class)
class PhotoPagesTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private var hqLoaded = false
    private var clicks = 0
    private val adapter = PhotoAdapter(object : PhotoAdapterCallbacks {
        override fun isHqLoaded() = hqLoaded
        override fun onPhotoClick() { clicks++ }
        override fun onImageLoaded() {}
    })

    private fun info(w: Int, h: Int) = object : ImageInfo {
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getQualityInfo() = ImmutableQualityInfo.FULL_QUALITY
    }

    @Test
    fun hqLoadSizesAndCrossFades() {
        val holder = PhotoPageHolder(adapter, ClippingImageView(ctx), ClippingImageView(ctx))
        holder.hqImageView.alpha = 0f
        PhotoLoadRunnable(holder, info(800, 600)).run()
        assertEquals(800, holder.hqImageView.imageWidth)
        assertEquals(600, holder.hqImageView.imageHeight)
        assertTrue(holder.hqImageView.isZoomable)
        assertEquals(1f, holder.hqImageView.alpha, 0f)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(View.INVISIBLE, holder.lqImageView.visibility)

        // once the high-quality image is in, a second load only sizes it
        hqLoaded = true
        val again = PhotoPageHolder(adapter, ClippingImageView(ctx), ClippingImageView(ctx))
        PhotoLoadRunnable(again, info(10, 20)).run()
        assertEquals(20, again.hqImageView.imageHeight)
        assertFalse(again.hqImageView.isZoomable)
        assertEquals(View.VISIBLE, again.lqImageView.visibility)
    }

    @Test
    fun clickBackKeyAndPreDraw() {
        val view = FrameLayout(ctx)
        view.setOnClickListener(PhotoClickHandler(adapter))
        view.performClick()
        assertEquals(1, clicks)

        var backs = 0
        val page = View(ctx)
        page.setKeyHandler { backs++ }
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(1, backs)

        var draws = 0
        view.runOnPreDraw { draws++ }
        view.viewTreeObserver.dispatchOnPreDraw()
        view.viewTreeObserver.dispatchOnPreDraw()
        assertEquals(1, draws)
    }

    @Test
    fun galleryEntryIsAPhotoState() {
        val state = GalleryState2(MediaStoreEntry(Uri.parse("file:///sdcard/DCIM/a.jpg"), false, 640, 480))
        assertEquals("file:///sdcard/DCIM/a.jpg", state.displayPath)
        assertEquals(listOf(state.originalPath), state.pathSegments)
        assertEquals(640, state.width)
    }
}
