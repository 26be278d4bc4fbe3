/*
 * Checks that CameraUIPositions shows the shutter bar according to mode and state, and shrinks the
 * top panel and the zoom margin when one mode is left. JUnit builds a fresh instance of the class
 * for each test method, so every test starts with modes PHOTO and LIVE, plain views and
 * applyInitialLayout already run. A test sets uiState, then calls updateLayout for an immediate
 * result or applyRules for an animated one, and reads the result back.
 */
package com.vk.cameraui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Camera UI layout (C8): the controls follow the mode and the state, the panels close up with one mode. */
@RunWith(RobolectricTestRunner::class)
class CameraUIPositionsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The zoom view gets FrameLayout params because the last test casts them to read bottomMargin.
     * applyInitialLayout runs last, after every view and the settings are assigned.
     */
    private val ui = CameraUIPositions().apply {
        modes.addAll(listOf(CameraUI.States.PHOTO, CameraUI.States.LIVE))
        settings = CameraUI.Settings()
        shutterBar = View(context)
        topPanel = View(context).apply { layoutParams = ViewGroup.LayoutParams(10, 10) }
        zoomView = View(context).apply { layoutParams = FrameLayout.LayoutParams(10, 10) }
        applyInitialLayout()
    }

    /**
     * One state goes in and one visibility comes out, laid out at once with no animation.
     */
    private fun shutterIn(state: CameraUI.State): Int {
        ui.uiState = state
        ui.updateLayout()
        return ui.shutterBar!!.visibility
    }

    @Test
    fun liveBarShowsOnlyInLiveWithFlashAndNoMenu() {
        // fromIndex picks from modes, so 0 is PHOTO and 1 is LIVE. The bar is gone in PHOTO even
        // with flash on, visible in LIVE with flash on, and gone once the menu opens or flash is
        // off.
        assertEquals(View.GONE, shutterIn(CameraUI.State(fromIndex = 0, flashOn = true)))
        assertEquals(View.VISIBLE, shutterIn(CameraUI.State(fromIndex = 1, flashOn = true)))
        assertEquals(View.GONE, shutterIn(CameraUI.State(fromIndex = 1, flashOn = true, menuOpen = true)))
        assertEquals(View.GONE, shutterIn(CameraUI.State(fromIndex = 1)))
    }

    @Test
    fun modeChangeAnimatesToTheNewModesRule() {
        // A 200 ms switch to LIVE. Idling the main looper for one second lets it finish before the
        // check.
        ui.uiState = CameraUI.State(fromIndex = 0, toIndex = 1, duration = 200, flashOn = true)
        ui.applyRules()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, ui.shutterBar!!.visibility)
        ui.uiState = CameraUI.State(fromIndex = 1, toIndex = 0, duration = 200, flashOn = true)
        ui.applyRules()
        // Right after switching back, the bar is still visible; the new mode's rule lands only
        // once the looper runs.
        assertEquals(View.VISIBLE, ui.shutterBar!!.visibility)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.GONE, ui.shutterBar!!.visibility)
    }

    @Test
    fun oneModeCollapsesTheTopPanel() {
        ui.applyModeLayout()
        val expanded = ui.topPanel!!.layoutParams.height
        val zoomMargin = (ui.zoomView!!.layoutParams as FrameLayout.LayoutParams).bottomMargin
        // Dropping LIVE leaves a single mode, and both values are expected to fall below their
        // two-mode figures.
        ui.modes.removeLast()
        ui.applyModeLayout()
        assertTrue(ui.topPanel!!.layoutParams.height < expanded)
        assertTrue((ui.zoomView!!.layoutParams as FrameLayout.LayoutParams).bottomMargin < zoomMargin)
    }
}
