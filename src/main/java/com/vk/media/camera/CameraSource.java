/*
 * Wraps a CameraSourceControllerImpl created for this source and passes camera attachment, start
 * and frame listeners on to it. A static helper allocates a frame buffer sized from a MediaConfig
 * by CameraUtils.
 */
package com.vk.media.camera;

import com.vk.media.camera.CameraManager.CameraController;
import android.util.Log;

import com.vk.media.MediaConfig;

import java.nio.ByteBuffer;

public class CameraSource {
    public static final String TAG = "g";
    private final CameraSourceController controller = new CameraSourceControllerImpl(this);
    private final float scale;

    public static byte[] allocateBuffer(MediaConfig mc) {
        return createBuffer(CameraUtils.getFrameBufferSize(mc));
    }

    private static byte[] createBuffer(int size) {
        byte[] bArr = new byte[size];
        ByteBuffer buffer = ByteBuffer.wrap(bArr);
        // ByteBuffer.wrap gives a buffer backed by this very array, so the check holds and the
        // array is returned; the exception covers the case where it does not.
        if (buffer.hasArray() && buffer.array() == bArr) {
            return bArr;
        }
        throw new IllegalStateException("Failed to create valid buffer for camera source.");
    }

    void attachCamera(CameraController cameraController) {
        this.controller.attach(cameraController);
    }

    public void start() {
        this.controller.start();
    }

    public void startWithListener(FrameListener frameListener) {
        // Resets the controller before setting the listener; unlike start, it does not call the
        // controller's start.
        this.controller.reset();
        this.controller.setFrameListener(frameListener);
    }

    public void setFrameListener(FrameListener frameListener) {
        this.controller.setFrameListener(frameListener);
    }

    CameraSource(float cameraName) {
        Log.d(TAG, "CameraSource!");
        this.scale = cameraName;
    }
}
