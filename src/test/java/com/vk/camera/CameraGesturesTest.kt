/*
 * Tests taps on the camera preview, both on a BaseCameraView built per test with a FocusView
 * attached and on the preview inside the opened camera screen. Before each test a front and a back
 * camera are registered with ShadowCamera, and the CameraHolder singleton is cleared by reflection
 * so it reads them afresh. After each test the camera is closed and the holder cleared again, so
 * no test sees another's camera state. Touch events are dispatched straight to the views, and
 * delayed work runs by idling the main looper.
 */
package com.vk.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.vk.f.a.FocusView
import com.vk.f.a.FocusViewCallback
import com.vk.media.camera.CameraHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Camera preview gestures (C7): a tap focuses with the ring shown, a double tap does not; the camera screen's ring and camera. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraGesturesTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own preview and ring.
     */
    private val view = BaseCameraView(RuntimeEnvironment.getApplication())
    private val ring = FocusView(RuntimeEnvironment.getApplication()).also { view.setFocusView(it) }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() = CameraScreenTest.startApiServer()

        /** The holder reads the cameras afresh at its next use, as in a new process. */
        fun freshHolder() = CameraHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** A front camera 0 and a back camera 1. */
    @Before
    fun setUp() {
        // The ids matter: screenOpensTheBackCamera expects id 1, the back camera, to be the one
        // opened.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        freshHolder()
    }

    @After
    fun tearDown() {
        CameraScreenTest.closeCamera()
        freshHolder()
    }

    private fun touch(action: Int, x: Float, y: Float, on: View = view) {
        val t = SystemClock.uptimeMillis()
        on.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    @Test
    fun screenOpensTheBackCamera() {
        CameraScreenTest.openCamera()
        // The screen skips the front camera 0 and opens the back camera 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
    }

    /** The camera screen's ring shows at the tap, where the camera focuses; its colour tells highlighted and locked apart. */
    @Test
    fun tapOnScreenFocusesThereWithTheRing() {
        val screen = CameraScreenTest.openCamera()
        val preview = CameraScreenTest.find(screen.window.decorView) { it is BaseCameraView } as BaseCameraView
        val ring = CameraScreenTest.find(preview) { it is FocusView } as FocusView
        // A single tap at (100, 150) on the preview inside the camera screen.
        touch(MotionEvent.ACTION_DOWN, 100f, 150f, preview)
        touch(MotionEvent.ACTION_UP, 100f, 150f, preview)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(ring.isShown)
        assertEquals(FocusViewCallback.focusSize, ring.width)
        // The ring is centred on the tap: its left x plus half its width gives back 100, and
        // likewise 150 for y.
        assertEquals(100f, ring.x + ring.width / 2f)
        assertEquals(150f, ring.y + ring.height / 2f)
        assertEquals(100, preview.cameraView.focusX)
        assertEquals(150, preview.cameraView.touchY)
        // Draws the ring into a bitmap of its own size and samples one pixel on its top centre
        // row.
        fun colour() = Bitmap.createBitmap(ring.width, ring.height, Bitmap.Config.ARGB_8888).also { ring.draw(Canvas(it)) }.getPixel(ring.width / 2, 1)
        val plain = colour()
        ring.setHighlighted(true)
        val highlighted = colour()
        ring.setLocked(true)
        // Plain, highlighted and locked states must each draw a different colour at that pixel,
        // giving three distinct values.
        assertEquals(3, setOf(plain, highlighted, colour()).size)
    }

    @Test
    fun doubleTapDoesNotFocus() {
        touch(MotionEvent.ACTION_DOWN, 40f, 60f)
        touch(MotionEvent.ACTION_UP, 40f, 60f)
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        // The second tap comes 50 ms after the first and only one pixel away, so it counts as a
        // double tap.
        touch(MotionEvent.ACTION_DOWN, 41f, 61f)
        touch(MotionEvent.ACTION_UP, 41f, 61f)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Even after a second of looper time the ring stays GONE, so neither tap of the pair
        // focused.
        assertEquals(View.GONE, ring.visibility)
    }
}
