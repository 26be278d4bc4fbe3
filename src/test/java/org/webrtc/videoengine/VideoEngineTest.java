/*
 * Tests FocusControl on a shadow camera that supports auto and continuous-picture focus and one
 * focus and one metering area, and starts in auto focus with the torch on. The control reports
 * each tapped normalized point through the callback given to it and posts its work to a
 * main-looper handler. onStart switches to continuous focus. A tap switches to auto with a square
 * area around the point and requests autofocus, and three seconds after the autofocus callback the
 * camera is back in continuous focus with no areas. onStop restores auto focus. The last test
 * expects RenderView to refuse construction without its native library.
 */
package org.webrtc.videoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.voip2.Voip2;

/** Tap-to-focus of the call camera, and the render view without its native library. */
@RunWith(RobolectricTestRunner.class)
public class VideoEngineTest {
    private Camera camera;
    /**
     * Starts at -1, a value no tapped point in these tests takes, so a changed value shows that a
     * report happened.
     */
    private final float[] focused = {-1, -1};
    private FocusControl focus;

    @Before
    public void setUp() {
        camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        shadowOf(params).setMaxNumFocusAreas(1);
        shadowOf(params).setMaxNumMeteringAreas(1);
        // Auto focus is set here so the test can see onStart change it to continuous and onStop
        // change it back.
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        // The torch is on so the flash test can see it forced off while focusing and restored
        // afterwards.
        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(params);
        focus = new FocusControl((x, y) -> { focused[0] = x; focused[1] = y; }, camera, RuntimeEnvironment.getApplication(), false,
                new Handler(Looper.getMainLooper()));
    }

    @Test
    public void tapFocusesThereThenReturnsToContinuous() {
        focus.onStart();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
        assertTrue(focus.onMoveFocus(0.5f, 0.5f));
        Camera.Parameters params = camera.getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params.getFocusMode());
        // the display's shorter side is 320 px: a 64-unit square around the centre
        assertEquals(new Rect(-32, -32, 32, 32), params.getFocusAreas().get(0).rect);
        // The metering area gets the same square as the focus area.
        assertEquals(new Rect(-32, -32, 32, 32), params.getMeteringAreas().get(0).rect);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // A successful autofocus callback makes the control report the tapped point, here (0.5,
        // 0.5).
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(0.5f, focused[0], 0);
        assertEquals(0.5f, focused[1], 0);
        // Three seconds of main-looper time let the control's delayed return run: continuous focus
        // again, and no focus areas.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
        assertNull(camera.getParameters().getFocusAreas());

        focus.onStop();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
    }

    @Test
    public void flashStaysOffWhileFocusingAndComesBackAfter() {
        focus.onStart();
        focus.onMoveFocus(0.2f, 0.7f);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // A second tap while the first is still focusing keeps the flash off. The torch returns
        // only after the autofocus callback.
        focus.onMoveFocus(0.5f, 0.5f);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    }

    @Test
    public void tapAreaStaysInsideTheCameraSpace() {
        focus.onStart();
        focus.onMoveFocus(0f, 1f);
        // The point (0, 1) maps to (-1000, 1000), a corner of camera space, which runs from -1000
        // to 1000 on both axes. The 64-unit square is shifted inside the bounds, so it spans -1000
        // to -936 across and 936 to 1000 down.
        assertEquals(new Rect(-1000, 936, -936, 1000), camera.getParameters().getFocusAreas().get(0).rect);
    }

    @Test
    public void withoutAutofocusTheTapIsOnlyReported() {
        // Only fixed focus is supported, so a tap cannot request autofocus: onMoveFocus returns
        // false and the point is only reported.
        shadowOf(camera.getParameters()).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_FIXED);
        FocusControl fixed = new FocusControl((x, y) -> { focused[0] = x; focused[1] = y; }, camera, RuntimeEnvironment.getApplication(),
                true, new Handler(Looper.getMainLooper()));
        assertFalse(fixed.onMoveFocus(0.25f, 0.75f));
        // The report is posted to the handler, so the main looper must run before focused is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.25f, focused[0], 0);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void renderViewWithoutNativeLibraryIsRefused() {
        // Construction must throw VoipException with the native-library message; returning
        // normally is a failure.
        try {
            new RenderView(RuntimeEnvironment.getApplication(), true);
            fail("made without the native library");
        } catch (Voip2.VoipException expected) {
            assertEquals("Native library not loaded!", expected.getMessage());
        }
    }
}
