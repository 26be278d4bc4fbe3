/*
 * Holds one decode size in pixels, the side of a square, fixed at construction.
 */
package com.vk.imageloader;

/** The size (in px) an image is decoded to: a square of {@link #getSize()} on each side. */
public class ImageSize {

    private final int size;

    public ImageSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
