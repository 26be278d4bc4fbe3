/*
 * Feeds RenderVideo a surface update, frame-available events and a size change, and counts its two
 * FrameCallback hooks: one semaphore permit per rendered frame and one counter step per render
 * request. Draws are awaited through permits with a timeout.
 */
package com.vk.media.render

import android.graphics.SurfaceTexture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Video surface renderer (C4): the first frame after a size change is reported once, every draw is reported. */
@RunWith(RobolectricTestRunner::class)
class RenderVideoTest {
    private val requested = AtomicInteger()
    private val rendered = Semaphore(0)
    private val video = RenderVideo(320, 240, object : RenderVideo.FrameCallback {
        override fun onRenderRequested() { requested.incrementAndGet() }
        override fun onFrameRendered() { rendered.release() }
    }, null, null)

    /**
     * Needs n new draws within 5 s; taking the permits keeps each later check counting only the
     * draws after it.
     */
    private fun draws(n: Int) = assertTrue(rendered.tryAcquire(n, 5, TimeUnit.SECONDS))

    @Test
    fun firstFrameAfterEachSizeChangeIsRequestedOnce() {
        val ready = CountDownLatch(1)
        video.surfaceListener.forwardSurfaceUpdate(SurfaceTexture(1), 100, 80, false) { ready.countDown() }
        assertTrue(ready.await(5, TimeUnit.SECONDS))
        draws(2) // the draw of the new size and the redraw once the size change is taken
        // Neither draw caused by the surface update counts as a request.
        assertEquals(0, requested.get())

        video.onFrameAvailable(null)
        video.onFrameAvailable(null)
        draws(2)
        // Two frame notifications give two draws but only one request, the first frame at this
        // size.
        assertEquals(1, requested.get())

        video.setViewSizeAsync(200, 160)
        draws(2)
        video.onFrameAvailable(null)
        draws(1)
        // The size change again draws twice with no request, and the next frame raises the count
        // to 2.
        assertEquals(2, requested.get())
    }
}
