/*
 * Holds a renderer's target object and size and tells whether they allow drawing.
 */
package com.vk.media.render;

/**
 * The window a renderer draws to: the target object (a SurfaceTexture of a TextureView) and its size. Device
 * stand-in: the EGL window surface itself is not made here (no GL on the host), the target is only held.
 */
public class RenderSurface {
    private Object target;
    private int width;
    private int height;

    /**
     * Package-private, so only classes in com.vk.media.render create it; the target passed in may
     * be null.
     */
    RenderSurface(Object target) {
        this.target = target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    /** Device stand-in: the surface is current when it can be drawn to. */
    public boolean makeCurrent() {
        return isReady();
    }

    public void swapBuffers() {
    }

    boolean isReady() {
        // A surface is ready only with a target and a positive size on both sides; 1080x0, for
        // example, is not ready.
        return target != null && width > 0 && height > 0;
    }
}
