/*
 * Runs on CameraManager's handler thread when takePicture posts it. It asks the manager's current
 * camera to take a picture with the four callbacks, ignores any exception, and then opens the
 * manager's lock so the waiting takePicture call returns.
 */
package com.vk.media.camera;

import com.vk.media.camera.CameraManager.CameraController;
import android.hardware.Camera;

class PictureTask implements Runnable {

    final CameraController controller;
    final Camera.ShutterCallback shutterCallback;
    final Camera.PictureCallback rawCallback;
    final Camera.PictureCallback postviewCallback;
    final Camera.PictureCallback jpegCallback;

    PictureTask(CameraController controller, Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        this.controller = controller;
        this.shutterCallback = shutter;
        this.rawCallback = raw;
        this.postviewCallback = postview;
        this.jpegCallback = jpeg;
    }

    @Override
    public void run() {
        try {
            this.controller.manager.futureCamera.takePicture(this.shutterCallback, this.rawCallback, this.postviewCallback, this.jpegCallback);
        } catch (Exception exc) {
        }
        // Opened even after a failure, so the blocked caller is woken either way.
        this.controller.manager.lock.open();
    }
}
