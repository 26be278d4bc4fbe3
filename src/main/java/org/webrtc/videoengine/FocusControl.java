/*
 * Implements tap-to-focus for an android.hardware.Camera. A touch given as fractions of the
 * display is turned into pixels, then mapped through an inverted matrix into the camera's
 * -1000..1000 area space. The result becomes the focus and metering area for a one-shot autofocus
 * cycle that runs with the flash forced off. When the cycle completes, the flash is put back and
 * the listener gets the point on the Handler. Three seconds later the areas are cleared and
 * continuous-picture focus resumes. onStart saves the camera's focus mode and onStop restores it,
 * and _started decides whether a late autofocus callback still acts.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.b.a.Log;

class FocusControl {
    private final static String LOG_TAG = "vie@cap:focus_control";
    /**
     * Side of the square tap area, used in camera area units even though containerSizeChanged
     * derives it from display pixels.
     */
    private int _focusAreaWidth;
    private final Context _context;
    private final Camera _camera;
    private final FocusListener _listener;
    private boolean _started;
    /**
     * Last touch point as fractions; the posted runnable and the autofocus callback read it later,
     * so a newer tap overwrites what they report.
     */
    private final PointF _focusAtPoint = new PointF();
    private int _containerViewWidth;
    private int _containerViewHeight;
    private boolean _autoFocusSupported;
    /**
     * Non-null only between forcing the flash off for a cycle and restoreFlashMode putting it
     * back.
     */
    private String _flashModeBeforeAutoFocus;
    private final boolean _frontFace;
    private final Matrix _cameraToPreviewMatrix = new Matrix();
    private final Matrix _previewToCameraMatrix = new Matrix();
    /**
     * Degrees, applied as a rotation when the next tap is mapped.
     */
    private int _rotationAngle = 0;
    private final Handler _handler;
    /**
     * Last mode that setParameters accepted, or -1 when none, so that setFocusMode can skip
     * repeats.
     */
    private int _focusMode = -1;
    private static final int FOCUS_MODE_AUTO = 1;
    private static final int FOCUS_MODE_CONTINUOUS_VIDEO = 2;
    private static final int FOCUS_MODE_CONTINUOUS_PICTURE = 3;
    private static final int FOCUS_MODE_MACRO =4;
    private static final int FOCUS_MODE_LOCKED = 0;
    private String _focusModeAtStart;
    private List<String> _supportedFocusModes;

    interface FocusListener {
        void onCameraFocus(float x, float y);
    }

    /**
     * Autofocus counts as supported only if the camera lists FOCUS_MODE_AUTO; if the parameters
     * can't be read, it stays false.
     */
    FocusControl(FocusListener l, Camera camera, Context context, boolean frontFace, Handler h) {
        _listener = l;
        _camera = camera;
        _context = context;
        _frontFace = frontFace;
        _handler = h;

        final Camera.Parameters params = getParametersSafe();
        if (params != null) {
            _supportedFocusModes = params.getSupportedFocusModes();
            _autoFocusSupported = _supportedFocusModes != null && _supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // containerSizeChanged below replaces this with a size based on the display.
        _focusAreaWidth = dp(64);

        containerSizeChanged();
    }

    /**
     * Rounds the density-scaled value to the nearest pixel, e.g. 32 at density 2.0 gives 64.5,
     * which becomes 64.
     */
    private int dp(int dp){
        return (int)(dp * _context.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Any Throwable from the camera yields null, so every caller must check for null.
     */
    private Camera.Parameters getParametersSafe() {
        Camera.Parameters params = null;
        try {
            params = _camera.getParameters();
        }catch (Throwable e){
            //Skip
        }
        return params;
    }

    /**
     * Scheduled 3000 ms after an autofocus callback; cancelAutoFocus at the end also puts the
     * flash back if a mode is still saved.
     */
    private final Runnable _restoreFocusAfterTouch = new Runnable() {
        @Override
        public void run() {
            clearFocusAndMetering();
            setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE);
            cancelAutoFocus();
        }
    };

    /**
     * Example: a 1080x1920 display gives an area side of 0.2*1080 = 216; only a zero result falls
     * back to dp(32).
     */
    void containerSizeChanged() {
        final Display display = ((WindowManager) _context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        _containerViewWidth = displaySize.x;
        _containerViewHeight = displaySize.y;
        _focusAreaWidth = (int) (Math.min(_containerViewWidth, _containerViewHeight)*0.2f);
        if (_focusAreaWidth == 0)
            _focusAreaWidth = dp(32);
    }

    /**
     * Maps camera area coordinates to display pixels: mirror x for the front camera, rotate, scale
     * 2000 units to the display size, then move the origin to the center. For 1080x1920 with no
     * rotation, camera (0,0) lands at (540,960) and (1000,1000) at (1080,1920).
     */
    private void calculateCameraToPreviewMatrix() {
        _cameraToPreviewMatrix.reset();

        final float mirrorMatrix = _frontFace?-1.0f:1.0f;
        _cameraToPreviewMatrix.setScale(mirrorMatrix, 1.0f);
        _cameraToPreviewMatrix.postRotate(_rotationAngle);
        _cameraToPreviewMatrix.postScale(_containerViewWidth/2000.0f, _containerViewHeight/2000.0f);
        _cameraToPreviewMatrix.postTranslate(_containerViewWidth/2.0f, _containerViewHeight/2.0f);
    }

    public Matrix getCameraToPreviewMatrix() {
        calculateCameraToPreviewMatrix();
        return _cameraToPreviewMatrix;
    }


    /**
     * Rebuilds the forward matrix first, so rotation or size changes since the last tap are
     * included in the inverse.
     */
    private void calculatePreviewToCameraMatrix() {
        calculateCameraToPreviewMatrix();
        _cameraToPreviewMatrix.invert(_previewToCameraMatrix);
    }

    private void cancelAutoFocus() {
        _camera.cancelAutoFocus();
        restoreFlashMode();
    }

    /**
     * Returns true only when an autofocus cycle was started. Without autofocus support, the point
     * still reaches the listener through the Handler.
     */
    boolean onMoveFocus(float touchPositionX, float touchPositionY) {
        Log.a(LOG_TAG, "FocusControl.onMoveFocus"
            + " _autoFocusSupported=" + _autoFocusSupported
            + ", x=" + touchPositionX
            + ", y=" + touchPositionY);
        _focusAtPoint.set(touchPositionX, touchPositionY);

        if (!_autoFocusSupported) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _listener.onCameraFocus(_focusAtPoint.x, _focusAtPoint.y);
                }
            });
            return false;
        }

        // Cancels any running cycle and puts back the flash it turned off, before the flash is read
        // and turned off for this one.
        cancelAutoFocus();

        final Camera.Parameters params = getParametersSafe();
        if (params == null)
            return false;

        // Fractions become pixels, e.g. 0.5 of a 1080-pixel width is x=540.
        final Rect focusArea = getTapArea((int) (_containerViewWidth * touchPositionX), (int) (_containerViewHeight * touchPositionY));
        List<Camera.Area> focusAreas = new ArrayList<Camera.Area>(1);
        focusAreas.add(new Camera.Area(focusArea, 1));

        // Areas are set only where the device reports support for at least one.
        if (params.getMaxNumFocusAreas() > 0)
            params.setFocusAreas(focusAreas);

        if (params.getMaxNumMeteringAreas() > 0)
            params.setMeteringAreas(focusAreas);

        // Flash is saved and turned off in the same setParameters call that applies the areas; on
        // failure the autofocus still runs.
        try {
            _flashModeBeforeAutoFocus = params.getFlashMode();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            _camera.setParameters(params);
        } catch(Exception e){
            Log.a(LOG_TAG, "FocusControl.onMoveFocus: _camera.setParameters -- failed!");
        }

        // Drops a pending restore from an earlier tap so that it can't cancel this cycle midway.
        _handler.removeCallbacks(_restoreFocusAfterTouch);

        setFocusMode(FOCUS_MODE_AUTO);

        final Camera.AutoFocusCallback afCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Log.a(LOG_TAG, "Callback.onAutoFocus"
                    + " success=" + success
                    + ", _started=" + _started);
                // After onStop the callback does nothing, leaving the state onStop has already
                // restored.
                if (!_started)
                    return;

                restoreFlashMode();

                _listener.onCameraFocus(_focusAtPoint.x, _focusAtPoint.y);
                _handler.postDelayed(_restoreFocusAfterTouch, 3000);
            }
        };

        _camera.autoFocus(afCallback);

        return true;
    }


    /**
     * Centers a square of side _focusAreaWidth on the mapped point, then shifts it without
     * resizing to stay inside -1000..1000. Example: cameraX 950 with side 216 gives left 842,
     * right 1058; right exceeds 1000, so the square becomes 784..1000.
     */
    private Rect getTapArea(int x, int y) {

        float point[] = new float[2];
        point[0] = x;
        point[1] = y;

        calculatePreviewToCameraMatrix();
        _previewToCameraMatrix.mapPoints(point);

        // The cast truncates toward zero.
        int cameraX = (int) point[0];
        int cameraY = (int) point[1];

        int left = cameraX - _focusAreaWidth / 2;
        int top = cameraY - _focusAreaWidth / 2;
        int right = left + _focusAreaWidth;
        int bottom = top + _focusAreaWidth;

        if(left < -1000){
            left = -1000;
            right = -1000 + _focusAreaWidth;
        }

        if(right > 1000){
            left = 1000 - _focusAreaWidth;
            right = 1000;
        }

        if(top < -1000){
            top = -1000;
            bottom = -1000 + _focusAreaWidth;
        }

        if(bottom > 1000){
            top = 1000 - _focusAreaWidth;
            bottom = 1000;
        }

        Log.a(LOG_TAG, "getTapArea x=" + x + ", y=" + y + ", l=" + left + ", r=" + right + ", t=" + top + ", b=" + bottom);

        return new Rect(left, top, right, bottom);
    }

    /**
     * The saved mode is cleared even when setting it fails, so each cycle attempts the restore at
     * most once.
     */
    private void restoreFlashMode() {
        Log.a(LOG_TAG, "restoreFlashMode _flashModeBeforeAutoFocus="+_flashModeBeforeAutoFocus);

        if (_flashModeBeforeAutoFocus == null)
            return;

        final Camera.Parameters params = getParametersSafe();
        if (params != null) {
            try {
                params.setFlashMode(_flashModeBeforeAutoFocus);
                _camera.setParameters(params);
            }catch (Throwable e){
                Log.a(LOG_TAG, "failed to restore flash mode after autofocus, err=" + e.getMessage());
            }
        }

        _flashModeBeforeAutoFocus = null;
    }

    /**
     * Only stored; the new angle takes effect when getTapArea next rebuilds the matrices.
     */
    void onRotated(int angle) {
        Log.a(LOG_TAG, "onRotated angle="+angle);
        _rotationAngle = angle;
    }

    /**
     * Repeated calls do nothing; the current mode is read before the switch, so onStop can return
     * to it.
     */
    void onStart() {
        Log.a(LOG_TAG, "onStart _started="+_started);
        if (_started)
            return;

        final Camera.Parameters params = getParametersSafe();
        if (params != null)
            _focusModeAtStart = params.getFocusMode();

        setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE);

        _started = true;
    }

    void onStop() {
        Log.a(LOG_TAG, "onStop _started="+_started);
        if (!_started)
            return;

        // Resetting to -1 keeps the next onStart from skipping continuous-picture as already set.
        _focusMode = -1;
        _started = false;

        _handler.removeCallbacks(_restoreFocusAfterTouch);

        _flashModeBeforeAutoFocus = null;

        cancelAutoFocus();

        clearFocusAndMetering();

        final Camera.Parameters params = getParametersSafe();
        if (params != null) {
            params.setFocusMode(_focusModeAtStart);
            VideoCapture.setCameraParametersSafe(_camera, params);
        }
    }

    /**
     * Passing null clears the areas; the camera is updated only if at least one kind of area is
     * supported.
     */
    private void clearFocusAndMetering(){
        final Camera.Parameters params = getParametersSafe();
        if (params == null)
            return;

        boolean dirty = false;

        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(null);
            dirty = true;
        }
        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(null);
            dirty = true;
        }
        if (dirty){
            try {
                _camera.setParameters(params);
            }catch (Exception e){
                Log.a(LOG_TAG, "clearFocusAndMetering: setParameters -- failed");
            }
        }
    }

    /**
     * Ints outside the known constants fall through to macro. The supported list is fetched lazily
     * if the constructor could not read it. _focusMode changes only after setParameters succeeds,
     * so a failed mode is attempted again on the next call.
     */
    private void setFocusMode(int focusMode) {
        Log.a(LOG_TAG, "SetFocusMode mode=" + focusMode + ", _focusMode=" + _focusMode);
        if (_focusMode == focusMode) {
            Log.a(LOG_TAG, "SetFocusMode -- SKIP!");
            return;
        }

        if (_camera == null)
            return;

        String cmd;
        switch (focusMode) {
            case FOCUS_MODE_AUTO:
                cmd = Camera.Parameters.FOCUS_MODE_AUTO;
                break;
            case FOCUS_MODE_CONTINUOUS_VIDEO:
                cmd = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                break;
            case FOCUS_MODE_CONTINUOUS_PICTURE:
                cmd = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                break;
            case FOCUS_MODE_LOCKED:
                cmd = Camera.Parameters.FOCUS_MODE_FIXED;
                break;
            case FOCUS_MODE_MACRO:
            default:
                cmd = Camera.Parameters.FOCUS_MODE_MACRO;
        }

        final Camera.Parameters params = getParametersSafe();

        if (params == null) {
            Log.a(LOG_TAG, "SetFocusMode -- SKIP, parameters == null!!!!");
            return;
        }

        if (_supportedFocusModes == null)
            _supportedFocusModes = params.getSupportedFocusModes();

        if (_supportedFocusModes == null || !_supportedFocusModes.contains(cmd)) {
            Log.a(LOG_TAG, "SetFocusMode skip setup " + cmd + ", not supported for current camera!");
            return;
        }
        
        params.setFocusMode(cmd);
        try {
            _camera.setParameters(params);
            _focusMode = focusMode;
        } catch(Exception e){
            Log.a(LOG_TAG, "SetFocusMode exception" + e);
        }
    }
}
