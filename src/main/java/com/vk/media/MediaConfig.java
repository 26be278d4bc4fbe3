/*
 * An immutable pixel size whose width and height are fixed at construction and read through final
 * getters.
 */
package com.vk.media;

/**
 * A media size in pixels (a video frame or a view).
 */
public class MediaConfig {
    private final int width;
    private final int height;

    public MediaConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
