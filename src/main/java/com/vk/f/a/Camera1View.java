package com.vk.f.a;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The legacy (Camera1) preview view. No camera device is driven here: it keeps what the camera
 * would be asked to do (touch point, focus point, zoom) and runs work deferred until the camera
 * is free (Camera1View$9).
 */
public class Camera1View extends FrameLayout {
    private final List<Runnable> deferred = new ArrayList<>();
    private int touchX = -1;
    private int touchY = -1;
    private int focusX = -1;
    private int focusY = -1;
    private float zoom;

    public Camera1View(Context context) {
        super(context);
    }

    /** A touch of the preview; the first point of a gesture (action 0, down) is kept. */
    public void handleTouch(int action, int x, int y) {
        if (action == 0) {
            this.touchX = x;
            this.touchY = y;
        }
    }

    public void focusAt(int x, int y) {
        this.focusX = x;
        this.focusY = y;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return this.zoom;
    }

    public int getTouchX() {
        return this.touchX;
    }

    public int getTouchY() {
        return this.touchY;
    }

    public int getFocusX() {
        return this.focusX;
    }

    public int getFocusY() {
        return this.focusY;
    }

    /** Queues work to run after the current camera call, on the view's thread. */
    public void runLater(Runnable runnable) {
        this.deferred.add(runnable);
        post(new Camera1View$9(this));
    }

    void runDeferred() {
        List<Runnable> work = new ArrayList<>(this.deferred);
        this.deferred.clear();
        for (Runnable runnable : work) {
            runnable.run();
        }
    }
}
