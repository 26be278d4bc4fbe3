/*
 * Process-wide owner of at most one camera opened through CameraManager, with the ids of the first
 * back and first front camera found at startup. openCamera and releaseDelayed pair up under the
 * object's lock: the opened flag blocks a second open. A release before the delayRelease deadline
 * only stops the preview and keeps the camera, scheduling a handler message to close it at the
 * deadline. A later open of the same id reconnects that held camera and restores the cached
 * parameters instead of opening it again.
 */
package com.vk.media.camera;

import com.vk.media.camera.CameraManager.CameraController;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class CameraHolder {
    private static final String TAG = "CameraHolder";
    /**
     * Created on the first getInstance call; the constructor starts a handler thread and queries
     * every camera.
     */
    private static CameraHolder instance;
    private CameraController camera;
    private final int cameraCount;
    private final Camera.CameraInfo[] cameraInfos;
    private final Handler handler;
    private int backCameraId = -1;
    private int frontCameraId = -1;
    private Camera.Parameters parameters;
    private boolean opened;
    private int openedCameraId = -1;
    private long releaseTime;

    private CameraHolder() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        this.handler = new CameraHolderHandler(thread.getLooper());
        this.cameraCount = Camera.getNumberOfCameras();
        this.cameraInfos = new Camera.CameraInfo[this.cameraCount];
        for (int i = 0; i < this.cameraCount; i++) {
            this.cameraInfos[i] = new Camera.CameraInfo();
            // A failed query leaves a fresh CameraInfo in place, whose facing field is 0.
            try {
                Camera.getCameraInfo(i, this.cameraInfos[i]);
            } catch (Exception e) {
            }
        }
        // Picks the first camera with facing 0 as back and the first with facing 1 as front.
        // Either id stays -1 if no camera matches.
        for (int i2 = 0; i2 < this.cameraCount; i2++) {
            if (this.backCameraId == -1 && this.cameraInfos[i2].facing == 0) {
                this.backCameraId = i2;
            } else if (this.frontCameraId == -1 && this.cameraInfos[i2].facing == 1) {
                this.frontCameraId = i2;
            }
        }
    }

    public static CameraHolder getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (CameraHolder.class) {
            if (instance == null) {
                instance = new CameraHolder();
            }
        }
        return instance;
    }

    /**
     * Releases through the controller and forgets the id, but leaves the opened flag and the
     * cached parameters to the caller.
     */
    private void closeCamera() {
        if (this.camera != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("release camera id=");
            stringBuilder.append(this.openedCameraId);
            Log.i(TAG, stringBuilder.toString());
            this.camera.release();
            this.camera = null;
        }
        this.openedCameraId = -1;
    }

    public CameraController openCamera(int i) throws CameraHardwareException {
        CameraController cameraController;
        synchronized (this) {
            // Only one open at a time: releaseDelayed must clear opened before the next open.
            if (this.opened) {
                throw new RuntimeException("Camera is already opened");
            }
            // A camera still held for another id is closed first, such as camera 0 kept after a
            // delayed release when camera 1 is requested.
            if (this.camera != null && this.openedCameraId != i) {
                closeCamera();
            }
            if (this.camera == null) {
                StringBuilder stringBuilder;
                try {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("open camera ");
                    stringBuilder.append(i);
                    Log.v(TAG, stringBuilder.toString());
                    this.camera = CameraManager.getInstance().openCamera(i);
                    this.openedCameraId = i;
                } catch (RuntimeException e) {
                    Log.e(TAG, "fail to connect Camera", e);
                    throw new CameraHardwareException(e);
                }
                // Cached so a reconnect can restore them, and for getParameters and supportsFlash.
                this.parameters = this.camera.getParameters();
            } else {
                try {
                    this.camera.reconnect();
                } catch (Exception e2) {
                    Log.e(TAG, "reconnect failed.");
                    throw new CameraHardwareException(e2);
                }
                this.camera.setParameters(this.parameters);
            }
            cameraController = camera;
            this.opened = true;
            // Cancels any scheduled delayed release so the handler does not close the camera just
            // handed out.
            this.handler.removeMessages(1);
            this.releaseTime = 0;
        }
        return cameraController;
    }

    /**
     * Returns null when a camera is already opened or opening fails. On builds of type eng the
     * failure is rethrown unchecked instead.
     */
    public CameraController tryOpenCamera(int i) {
        CameraController cameraController;
        synchronized (this) {
            try {
                if (this.opened) {
                    return null;
                }
                cameraController = openCamera(i);
                return cameraController;
            } catch (CameraHardwareException e) {
                if ("eng".equals(Build.TYPE)) {
                    throw new RuntimeException(e);
                }
                return null;
            }
        }
    }

    public boolean hasMultipleCameras() {
        return this.cameraCount > 1;
    }

    /**
     * Sets a deadline i milliseconds from now; a releaseDelayed call before that deadline keeps
     * the camera for reuse.
     */
    public void delayRelease(int i) {
        synchronized (this) {
            this.releaseTime = System.currentTimeMillis() + ((long) i);
        }
    }

    public boolean hasCamera() {
        return this.cameraCount > 0;
    }

    public void releaseDelayed() {
        synchronized (this) {
            if (this.camera != null) {
                long currentTimeMillis = System.currentTimeMillis();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("release camera ");
                stringBuilder.append(currentTimeMillis < this.releaseTime ? "delayed" : "now");
                Log.i(TAG, stringBuilder.toString());
                // Before the deadline the camera is kept: its preview stops once, and message 1
                // fires at the deadline, rerunning this method to close it. For example,
                // delayRelease(3000) followed at once by releaseDelayed schedules the close about
                // 3000 ms later.
                if (currentTimeMillis < this.releaseTime) {
                    if (this.opened) {
                        this.opened = false;
                        this.camera.stopPreview();
                    }
                    this.handler.sendEmptyMessageDelayed(1, this.releaseTime - currentTimeMillis);
                    return;
                }
                // At or past the deadline the camera is closed now and the cached parameters are
                // dropped, so the next open starts fresh.
                this.opened = false;
                closeCamera();
                this.parameters = null;
                return;
            }
        }
    }

    public int getBackCameraId() {
        return this.backCameraId;
    }

    public int getFrontCameraId() {
        return this.frontCameraId;
    }

    public Camera.Parameters getParameters() {
        return this.parameters;
    }

    public boolean isFrontCameraOpened() {
        return this.openedCameraId == this.frontCameraId;
    }

    /**
     * True only when the cached parameters have a current flash mode and the supported modes hold
     * something other than a lone "off". Any exception gives false.
     */
    public boolean supportsFlash() {
        try {
            if (this.parameters == null) {
                return false;
            }
            if (this.parameters.getFlashMode() == null) {
                return false;
            }
            List supportedFlashModes = this.parameters.getSupportedFlashModes();
            if (supportedFlashModes == null || supportedFlashModes.isEmpty()) {
                return false;
            }
            if (supportedFlashModes.size() != 1 || !((String) supportedFlashModes.get(0)).equals("off")) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    private class CameraHolderHandler extends Handler {
        CameraHolderHandler(Looper looper) {
            super(looper);
        }

        /**
         * Message 1 reruns releaseDelayed only while no one has reopened the camera.
         */
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                synchronized (CameraHolder.this) {
                    if (!CameraHolder.this.opened) {
                        CameraHolder.this.releaseDelayed();
                    }
                }
            }
        }
    }

    /**
     * Wraps the runtime failure of an open or a reconnect.
     */
    public class CameraHardwareException extends Exception {
        protected CameraHardwareException(Throwable th) {
            super(th);
        }
    }
}
