package com.vk.f.a;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.vk.media.camera.CameraHolder;
import com.vk.media.camera.CameraManager.CameraController;
import com.vk.media.camera.CameraRecorder;
import com.vk.media.camera.CameraRenderBase;
import com.vk.media.camera.CameraUtils;
import com.vk.media.recorder.RecorderCamcorderCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The legacy (Camera1) preview view: it opens the camera through CameraHolder, shows its preview in a TextureView
 * drawn by a CameraRenderBase, and focuses, zooms, takes pictures and records through the camera's controller. It
 * keeps the touch point, focus point and zoom it was asked for, and runs work deferred until the camera is free
 * (Camera1View$9).
 */
public class Camera1View extends FrameLayout {
    private final List<Runnable> deferred = new ArrayList<>();
    private final CameraRecorder recorder = new CameraRecorder() {
    };
    private final CameraRenderBase renderer;
    private CameraController camera;
    private int touchX = -1;
    private int touchY = -1;
    private int focusX = -1;
    private int focusY = -1;
    private float zoom;

    public Camera1View(Context context) {
        super(context);
        TextureView preview = new TextureView(context);
        renderer = new PreviewRenderer(context);
        preview.setSurfaceTextureListener(renderer.getSurfaceListener());
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Opens the back camera (false when there is none or it is taken) and starts its preview. */
    public boolean openCamera() {
        CameraHolder holder = CameraHolder.getInstance();
        if (camera != null || !holder.hasCamera()) {
            return camera != null;
        }
        camera = holder.tryOpenCamera(holder.getBackCameraId());
        if (camera == null) {
            return false;
        }
        recorder.setCamera(camera);
        ((PreviewRenderer) renderer).attachCamera();
        camera.startPreview();
        return true;
    }

    /** Ends a recording in progress and gives the camera back, kept a moment for a quick reopen. */
    public void releaseCamera() {
        if (camera == null) {
            return;
        }
        recorder.release();
        CameraHolder.getInstance().delayRelease(RELEASE_DELAY_MS);
        CameraHolder.getInstance().releaseDelayed();
        camera = null;
    }

    /** The view is gone for good: its renderer's thread ends. */
    public void release() {
        renderer.release();
    }

    public boolean takePicture(CameraUtils.PictureCallback callback) {
        return recorder.takePicture(callback);
    }

    /** Records the camera into file until stopRecording. */
    public boolean startRecording(File file) {
        recorder.setRecorder(new RecorderCamcorderCompat());
        return recorder.setCamera(camera) && recorder.startRecording(file);
    }

    /** The clip recorded, or null when nothing was recording. */
    public File stopRecording() {
        File file = recorder.isActive() ? recorder.getOutputFile() : null;
        recorder.setRecorder(null);
        return file;
    }

    public boolean isRecording() {
        return recorder.hasRecorder() && recorder.isActive();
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
        if (camera != null) {
            camera.autoFocus(null);
        }
    }

    /** Zoom as a fraction 0..1 of the camera's zoom range, when the camera zooms. */
    public void setZoom(float zoom) {
        this.zoom = zoom;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters != null && parameters.isZoomSupported()) {
            parameters.setZoom(Math.round(zoom * parameters.getMaxZoom()));
            camera.setParameters(parameters);
        }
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

    private static final int RELEASE_DELAY_MS = 3000;

    /** The preview's renderer; the camera draws into its input texture once that exists. */
    private class PreviewRenderer extends CameraRenderBase {
        PreviewRenderer(Context context) {
            super(context, new SurfaceListener(), new Point(MAX_PREVIEW, MAX_PREVIEW));
        }

        private void attachCamera() {
            if (camera != null && getFrameTexture() != null) {
                camera.setPreviewTexture(getFrameTexture().getSurfaceTexture());
            }
        }

        @Override
        protected void createDrawables() {
            super.createDrawables();
            if (camera != null && getFrameTexture() != null) {
                camera.setPreviewTexture(getFrameTexture().getSurfaceTexture());
            }
        }
    }

    private static final int MAX_PREVIEW = 1920;

    private static class SurfaceListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
