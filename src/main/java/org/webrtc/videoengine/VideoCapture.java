/*
 * Holds the capture's logging tag and a guarded parameter setter: any throwable from the camera
 * becomes a false result and a log line.
 */
package org.webrtc.videoengine;

import android.hardware.Camera;

import org.b.a.Log;

/**
 * The video call camera capture; here only what the focus control calls.
 */
public class VideoCapture {
    private final static String LOG_TAG = "vie@cap";

    /**
     * Applies the parameters to the camera; a camera that refuses them is logged, not thrown.
     */
    static boolean setCameraParametersSafe(Camera camera, Camera.Parameters params) {
        try {
            camera.setParameters(params);
            return true;
        } catch (Throwable e) {
            // The log line carries only the message, which may be null.
            Log.a(LOG_TAG, "setCameraParametersSafe failed, err=" + e.getMessage());
            return false;
        }
    }
}
