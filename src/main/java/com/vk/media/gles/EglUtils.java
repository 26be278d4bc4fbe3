/*
 * Sets the GL viewport from a width and height, always anchored at the origin.
 */
package com.vk.media.gles;

import android.opengl.GLES20;

/** GL helpers of the media renderers. */
public class EglUtils {
    public static void setViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }
}
