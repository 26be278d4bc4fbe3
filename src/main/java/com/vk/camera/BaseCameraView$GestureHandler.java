/*
 * Turns raw touches on a camera view into camera actions. Each event goes to a tap detector and a
 * pinch detector, then to the view's optional touch listener, and, for action code 0, to the
 * underlying camera view as a touch point. Taps and pinches come back through callbacks that call
 * into the same BaseCameraView, which is the only state the callbacks share.
 */
package com.vk.camera;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.View.OnTouchListener;

class BaseCameraView$GestureHandler implements OnScaleGestureListener, OnTouchListener {
    final BaseCameraView view;
    private final GestureDetectorCompat gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final SimpleOnGestureListener tapListener;

    public BaseCameraView$GestureHandler(BaseCameraView baseCameraView, Context context) {
        this.view = baseCameraView;
        // A confirmed single tap becomes a tap at truncated integer coordinates. A double tap goes
        // to the view's double-tap listener, if one is set, and the method reports whether that
        // listener was present.
        this.tapListener = new SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent motionEvent) {
                if (BaseCameraView.getDoubleTapListener(BaseCameraView$GestureHandler.this.view) != null) {
                    BaseCameraView.getDoubleTapListener(BaseCameraView$GestureHandler.this.view).onClick(BaseCameraView$GestureHandler.this.view);
                }
                return BaseCameraView.getDoubleTapListener(BaseCameraView$GestureHandler.this.view) != null;
            }

            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                BaseCameraView$GestureHandler.this.view.handleTap((int) motionEvent.getX(), (int) motionEvent.getY());
                return true;
            }
        };
        this.gestureDetector = new GestureDetectorCompat(context, this.tapListener);
        this.scaleDetector = new ScaleGestureDetector(context, this);
    }

    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Zoom changes by how far this frame's scale factor is from 1, added to the current level:
        // a factor of 1.1 on zoom 2.0 gives 2.1, and 0.9 gives 1.9. No clamping happens here.
        this.view.setZoomLevel(this.view.getZoomLevel() + (scaleGestureDetector.getScaleFactor() - 1.0f));
        return true;
    }

    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning true keeps the detector reporting this pinch.
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Both detectors see every event, including those during a pinch. The handler always
        // returns true, so it keeps receiving the rest of each touch stream.
        this.gestureDetector.onTouchEvent(motionEvent);
        this.scaleDetector.onTouchEvent(motionEvent);
        if (BaseCameraView.getTouchListener(this.view) != null) {
            BaseCameraView.getTouchListener(this.view).onTouch(view, motionEvent);
        }
        if (motionEvent.getAction() == 0 && this.view.getCameraView() != null) {
            this.view.getCameraView().handleTouch(0, (int) motionEvent.getX(), (int) motionEvent.getY());
        }
        return true;
    }
}
