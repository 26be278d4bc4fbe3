/*
 * Wraps one FrameDrawer, created with the drawable, and passes draw and release through to it.
 */
package com.vk.media.gles;

import com.vk.media.render.FrameDrawer;

/** A GL drawable of the media renderers: draws a texture with the flip asked for, through a FrameDrawer. */
public class EglDrawable {
    private final FrameDrawer drawer = new FrameDrawer();

    public void draw(int textureId, float[] matrix, Flip flip) {
        drawer.draw(textureId, matrix, flip);
    }

    public void release(boolean unbind) {
        // After release the drawer is disposed, so a later draw throws IllegalStateException.
        drawer.dispose(unbind);
    }

    public enum Flip {
        NO_FLIP,
        VERTICAL
    }
}
