/*
 * Runs every android.hardware.Camera call for the one open camera on a single handler thread.
 * CameraController turns each call into a message code; the caller closes the shared
 * ConditionVariable, posts, and blocks until handleMessage opens it again after the work. Results
 * come back through fields, lastException for reconnect and parameters for getParameters, each
 * read only after the wait. Opening is done differently, on the calling thread by openCamera,
 * which replaces futureCamera and hands out a new controller.
 */
package com.vk.media.camera;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    private static final String TAG = "c";
    /**
     * Created when the class loads, so the handler thread starts then.
     */
    private static CameraManager instance = new CameraManager();
    /**
     * The single open camera. openCamera writes it on the caller's thread and releaseCamera clears
     * it on the handler thread; the message cases and PictureTask act on it.
     */
    Camera futureCamera;
    /**
     * Closed by each waiting caller before it posts, and opened by the handler or PictureTask once
     * the work is done.
     */
    ConditionVariable lock = new ConditionVariable();
    private Handler handler;
    /**
     * Outcome of the last reconnect message; null on success.
     */
    private Exception lastException;
    private CameraController proxy;
    /**
     * Filled by message 20 for the waiting getParameters call to read.
     */
    private Camera.Parameters parameters;

    private CameraManager() {
        HandlerThread handlerThread = new HandlerThread("Camera Handler Thread");
        handlerThread.start();
        this.handler = new CameraMessageHandler(handlerThread.getLooper());
    }

    public static CameraManager getInstance() {
        return instance;
    }

    /**
     * An object that is not a focus-move callback fails the cast here, inside handleMessage, which
     * then releases the camera.
     */
    private void setFocusMoveCallback(Camera paramCamera, Object paramObject) {
        paramCamera.setAutoFocusMoveCallback((Camera.AutoFocusMoveCallback) paramObject);
    }

    /**
     * Release errors are logged and ignored; the camera and controller references are cleared
     * either way.
     */
    private void releaseCamera() {
        try {
            this.futureCamera.release();
        } catch (Exception localException) {
            Log.e(TAG, "Fail to release the camera.");
        }
        this.futureCamera = null;
        this.proxy = null;
    }

    /**
     * Runs on the calling thread; Camera.open failures reach the caller as runtime exceptions.
     */
    CameraController openCamera(int paramInt) {
        this.futureCamera = Camera.open(paramInt);
        // Only a non-null camera gets a new controller, which replaces the previous one.
        if (this.futureCamera != null) {
            this.proxy = new CameraController(this, paramInt);
            return this.proxy;
        }
        return null;
    }


    /**
     * The camera as its users see it: each call is a message to the manager's handler thread (the codes its
     * handler reads); the caller waits on lock until the message is done, except for the asynchronous ones (5, 6,
     * 21, 23), whose handling does not open it.
     */
    public static class CameraController {
        final CameraManager manager;
        final int cameraId;

        CameraController(CameraManager manager, int cameraId) {
            this.manager = manager;
            this.cameraId = cameraId;
        }

        private void send(int what, int arg1, Object obj) {
            // The close must come before posting. If it came after, a fast handler could open the
            // lock first, and block would then wait for an open that never comes.
            manager.lock.close();
            manager.handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
            manager.lock.block();
        }

        public Camera getCamera() {
            // Returns whatever camera the manager holds now, not one tied to this controller's id,
            // and null after release.
            return manager.futureCamera;
        }

        public int getCameraId() {
            return cameraId;
        }

        /**
         * Handled by releaseCamera. Code 1 is exempt from the release in the error path, so a
         * failing release is not attempted twice.
         */
        public void release() {
            send(1, 0, null);
        }

        /** A failure of Camera.reconnect on the handler thread is thrown here. */
        public void reconnect() throws IOException {
            send(2, 0, null);
            // The handler clears lastException at the start of message 2, so only a failure of
            // this reconnect is reported.
            if (manager.lastException != null) {
                throw new IOException(manager.lastException);
            }
        }

        public void unlock() {
            send(3, 0, null);
        }

        public void lock() {
            send(4, 0, null);
        }

        public void setPreviewTexture(SurfaceTexture texture) {
            // Does not wait, but the handler's single queue still runs it before any message sent
            // after it.
            manager.handler.obtainMessage(5, texture).sendToTarget();
        }

        public void startPreview() {
            manager.handler.sendEmptyMessage(6);
        }

        public void stopPreview() {
            send(7, 0, null);
        }

        public void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
            send(8, 0, callback);
        }

        public void addCallbackBuffer(byte[] buffer) {
            send(9, 0, buffer);
        }

        public void autoFocus(Camera.AutoFocusCallback callback) {
            send(10, 0, callback);
        }

        public void setParameters(Camera.Parameters parameters) {
            send(19, 0, parameters);
        }

        public Camera.Parameters getParameters() {
            send(20, 0, null);
            // Holds what message 20 fetched; if that fetch failed, the previous value is returned,
            // which is null before any success.
            return manager.parameters;
        }

        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // Posted as a Runnable rather than a message code; PictureTask opens the lock itself
            // when done.
            manager.lock.close();
            manager.handler.post(new PictureTask(this, shutter, raw, postview, jpeg));
            manager.lock.block();
        }
    }

    /**
     * Messages run one at a time on the manager's thread, so camera calls made through them never
     * overlap.
     */
    private class CameraMessageHandler extends Handler {
        CameraMessageHandler(Looper paramLooper) {
            super(paramLooper);
        }

        @TargetApi(11)
        private void setPreviewTexture(Object paramObject) {
            try {
                CameraManager.this.futureCamera.setPreviewTexture((SurfaceTexture) paramObject);
                return;
            } catch (IOException localIOException) {
                throw new RuntimeException(localIOException);
            }
        }

        private void enableShutterSound(boolean paramBoolean) {
            CameraManager.this.futureCamera.enableShutterSound(paramBoolean);
        }

        @TargetApi(14)
        private void setFaceDetectionListener(Camera.FaceDetectionListener paramFaceDetectionListener) {
            CameraManager.this.futureCamera.setFaceDetectionListener(paramFaceDetectionListener);
        }

        @TargetApi(14)
        private void startFaceDetection() {
            CameraManager.this.futureCamera.startFaceDetection();
        }

        @TargetApi(14)
        private void stopFaceDetection() {
            CameraManager.this.futureCamera.stopFaceDetection();
        }

        // Failures of the guarded camera calls are ignored; other runtime errors release the camera and are rethrown.
        @Override
        public void handleMessage(Message paramMessage) {
            try {

                switch (paramMessage.what) {
                    case 1:
                        CameraManager.this.releaseCamera();
                        break;

                    // The failure is stored rather than thrown, so the blocked reconnect call can
                    // rethrow it as an IOException.
                    case 2:
                        CameraManager.this.lastException = null;
                        try {
                            CameraManager.this.futureCamera.reconnect();
                        } catch (Exception reconnectException) {
                            CameraManager.this.lastException = reconnectException;
                        }
                        break;

                    case 3:
                        try {
                            CameraManager.this.futureCamera.unlock();
                        } catch (Exception ignored) {
                        }
                        break;

                    case 4:
                        try {
                            CameraManager.this.futureCamera.lock();
                        } catch (Exception ignored) {
                        }
                        break;

                    case 5:
                        try {
                            setPreviewTexture(paramMessage.obj);
                        } catch (Exception ignored) {
                        }
                        return;

                    case 6:
                        try {
                            CameraManager.this.futureCamera.startPreview();
                        } catch (Exception ignored) {
                        }
                        return;

                    case 7:
                        try {
                            CameraManager.this.futureCamera.stopPreview();
                        } catch (Exception ignored) {
                        }
                        break;

                    // Cases 8, 9, 14 and 18 skip the call when no camera is held.
                    case 8:
                        if (CameraManager.this.futureCamera != null)
                            CameraManager.this.futureCamera.setPreviewCallbackWithBuffer((Camera.PreviewCallback) paramMessage.obj);
                        break;

                    case 9:
                        if (CameraManager.this.futureCamera != null)
                            CameraManager.this.futureCamera.addCallbackBuffer((byte[]) paramMessage.obj);
                        break;

                    case 10:
                        try {
                            CameraManager.this.futureCamera.autoFocus((Camera.AutoFocusCallback) paramMessage.obj);
                        } catch (Exception ignored) {
                        }
                        break;

                    case 11:
                        try {
                            CameraManager.this.futureCamera.cancelAutoFocus();
                        } catch (Exception ignored) {
                        }
                        break;

                    case 12:
                        CameraManager.this.setFocusMoveCallback(CameraManager.this.futureCamera, paramMessage.obj);
                        break;

                    case 13:
                        try {
                            CameraManager.this.futureCamera.setDisplayOrientation(paramMessage.arg1);
                        } catch (Exception ignored) {
                        }
                        break;

                    case 14:
                        if (CameraManager.this.futureCamera != null)
                            CameraManager.this.futureCamera.setZoomChangeListener((Camera.OnZoomChangeListener) paramMessage.obj);
                        break;

                    case 15:
                        setFaceDetectionListener((Camera.FaceDetectionListener) paramMessage.obj);
                        break;

                    case 16:
                        startFaceDetection();
                        break;

                    case 17:
                        stopFaceDetection();
                        break;

                    case 18:
                        if (CameraManager.this.futureCamera != null)
                            CameraManager.this.futureCamera.setErrorCallback((Camera.ErrorCallback) paramMessage.obj);
                        break;

                    case 19:
                        try {
                            CameraManager.this.futureCamera.setParameters((Camera.Parameters) paramMessage.obj);
                        } catch (Exception ignored) {
                        }
                        break;

                    case 20:
                        try {
                            CameraManager.this.parameters = CameraManager.this.futureCamera.getParameters();
                        } catch (Exception ignored) {
                        }
                        break;

                    // Same as 19, but returns without opening the lock.
                    case 21:
                        try {
                            CameraManager.this.futureCamera.setParameters((Camera.Parameters) paramMessage.obj);
                        } catch (Exception ignored) {
                        }
                        return;

                    // No camera action; the sender is just woken.
                    case 22:
                        break;

                    case 23:
                        try {
                            CameraManager.this.futureCamera.setPreviewDisplay((SurfaceHolder) paramMessage.obj);
                        } catch (Exception ignored) {
                        }
                        return;

                    case 24:
                        CameraManager.this.futureCamera.setPreviewCallback((Camera.PreviewCallback) paramMessage.obj);
                        break;

                    case 25:
                        // An arg1 of 1 enables the shutter sound; any other value disables it.
                        boolean bool = true;
                        if (paramMessage.arg1 != 1) {
                            bool = false;
                        }
                        enableShutterSound(bool);
                        break;

                    // Unknown codes count as runtime errors.
                    default:
                        StringBuilder localStringBuilder = new StringBuilder();
                        localStringBuilder.append("Invalid CameraProxy message=");
                        localStringBuilder.append(paramMessage.what);
                        throw new RuntimeException(localStringBuilder.toString());
                }

            } catch (RuntimeException e) {
                if (paramMessage.what != 1 && CameraManager.this.futureCamera != null) {
                    CameraManager.this.releaseCamera();
                }
                throw e;
            }
            // Reached only by cases that break without throwing; it wakes the sender blocked in
            // send.
            CameraManager.this.lock.open();
        }

    }

}
