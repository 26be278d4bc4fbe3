/*
 * Draws a texture as one quad on the current GL surface and refuses to draw after dispose.
 */
package com.vk.media.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.vk.media.gles.EglDrawable;

/**
 * Draws an external (decoder) texture to the current surface. Device stand-in for the GL program: it binds the
 * texture and issues the draw; no shader is compiled (no GL on the host).
 */
public class FrameDrawer {
    private boolean disposed;

    public static FrameDrawer create(RenderTexture texture) {
        return new FrameDrawer();
    }

    public void draw(int textureId, float[] matrix, EglDrawable.Flip flip) {
        if (disposed) {
            throw new IllegalStateException("FrameDrawer is disposed");
        }
        // Frames from a SurfaceTexture live on the external OES target, so the texture is bound
        // there instead of to GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Four vertices in a triangle strip make the two triangles of one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** unbind: the GL context is still current, so the texture binding is cleared too. */
    public void dispose(boolean unbind) {
        // The flag is set before the GL call, so the drawer counts as disposed even if unbinding
        // fails; a second dispose only repeats the same steps.
        disposed = true;
        if (unbind) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        }
    }
}
