/*
 * Wraps a Camera1View that fills the frame and passes focus and zoom on to it. A gesture handler,
 * installed as the frame's touch listener, calls handleTap and setZoomLevel. It reaches the
 * private listener fields through the package-level static getters. The zoom is stored here,
 * clamped, and sent to the camera on every change.
 */
package com.vk.camera;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.vk.f.a.Camera1View;
import com.vk.f.a.FocusViewCallback;

/**
 * The camera screen's preview host: it holds the camera view and turns touches into focus taps,
 * double taps and pinch zoom (BaseCameraView$GestureHandler).
 */
public class BaseCameraView extends FrameLayout {
    private final Camera1View cameraView;
    private View.OnClickListener doubleTapListener;
    private View.OnTouchListener touchListener;
    private FocusViewCallback focusView;
    /** Zoom as a fraction of the camera's zoom range, 0..1. */
    private float zoomLevel;

    public BaseCameraView(Context context) {
        super(context);
        this.cameraView = new Camera1View(context);
        addView(this.cameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A View holds only one OnTouchListener, so calling setOnTouchListener on this view again
        // would replace the gesture handler. Outside listeners go through setTouchListener
        // instead.
        setOnTouchListener(new BaseCameraView$GestureHandler(this, context));
    }

    static View.OnClickListener getDoubleTapListener(BaseCameraView view) {
        return view.doubleTapListener;
    }

    static View.OnTouchListener getTouchListener(BaseCameraView view) {
        return view.touchListener;
    }

    /** Sees every touch of the preview, after the gestures. */
    public void setTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void setFocusView(FocusViewCallback focusView) {
        this.focusView = focusView;
    }

    /** A confirmed single tap: focus there, with the focus ring shown at the point. */
    public void handleTap(int x, int y) {
        this.cameraView.focusAt(x, y);
        // Focus works without a focus view; only the ring is skipped.
        if (this.focusView != null) {
            this.focusView.showAt(x, y);
        }
    }

    public float getZoomLevel() {
        return this.zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        // Clamps to 0..1: 1.4 is stored and sent as 1, and -0.2 as 0. The camera always gets the
        // stored value.
        this.zoomLevel = Math.max(0.0f, Math.min(1.0f, zoomLevel));
        this.cameraView.setZoom(this.zoomLevel);
    }

    public Camera1View getCameraView() {
        return this.cameraView;
    }
}
