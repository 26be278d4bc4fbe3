package com.vk.camera

import android.os.SystemClock
import android.view.MotionEvent
import com.vk.f.a.FocusViewCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Camera preview gestures (C7): a tap focuses with the ring shown, a double tap does not. */
@RunWith(RobolectricTestRunner::class)
class CameraGesturesTest {
    private val view = BaseCameraView(RuntimeEnvironment.getApplication())
    private val ring = mutableListOf<String>()

    init {
        view.setFocusView(object : FocusViewCallback {
            override fun hide() {}
            override fun reset() {}
            override fun setHighlighted(z: Boolean) {}
            override fun setLocked(z: Boolean) {}
            override fun showAt(i: Int, i2: Int) { ring.add("$i,$i2") }
        })
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    @Test
    fun tapFocusesThere() {
        touch(MotionEvent.ACTION_DOWN, 40f, 60f)
        touch(MotionEvent.ACTION_UP, 40f, 60f)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("40,60"), ring)
        assertEquals(40, view.cameraView.focusX)
        assertEquals(60, view.cameraView.touchY)
    }

    @Test
    fun doubleTapDoesNotFocus() {
        touch(MotionEvent.ACTION_DOWN, 40f, 60f)
        touch(MotionEvent.ACTION_UP, 40f, 60f)
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        touch(MotionEvent.ACTION_DOWN, 41f, 61f)
        touch(MotionEvent.ACTION_UP, 41f, 61f)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(emptyList<String>(), ring)
    }
}
