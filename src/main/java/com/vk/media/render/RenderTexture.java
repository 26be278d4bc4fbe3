/*
 * Pairs a GL texture id with a SurfaceTexture built on it, and passes frame latching, timestamps
 * and release through to that SurfaceTexture.
 */
package com.vk.media.render;

import android.graphics.SurfaceTexture;

/**
 * The input texture of a renderer: a GL texture id with a SurfaceTexture that a decoder or camera draws into.
 * updateTexImage latches the newest frame and its transform matrix.
 */
public class RenderTexture {
    private final int id;
    private final SurfaceTexture surfaceTexture;

    public RenderTexture(int id) {
        this.id = id;
        this.surfaceTexture = new SurfaceTexture(id);
    }

    public int getId() {
        return id;
    }

    public int getTextureId() {
        // Returns the same id as getId.
        return id;
    }

    public long getTimestamp() {
        // The time stamp of the latched frame, in ns.
        return surfaceTexture.getTimestamp();
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Must run on the thread whose GL context owns the texture; the matrix needs room for 16
     * floats, one 4x4 transform.
     */
    void updateTexImage(float[] matrix) {
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(matrix);
    }

    void release() {
        // Frees the SurfaceTexture; RenderBase drops its reference right after and makes a new one
        // with the next surface.
        surfaceTexture.release();
    }

    /** What draws a RenderTexture; Error names what went wrong for an ErrorCallback. */
    public interface Renderer {
        enum Error {
            SURFACE
        }
    }
}
