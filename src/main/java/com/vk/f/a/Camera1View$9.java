/*
 * Runnable that calls runDeferred on the Camera1View given at construction.
 */
package com.vk.f.a;

class Camera1View$9 implements Runnable {
    final Camera1View view;

    Camera1View$9(Camera1View cameraView) {
        this.view = cameraView;
    }

    @Override
    public void run() {
        this.view.runDeferred();
    }
}
