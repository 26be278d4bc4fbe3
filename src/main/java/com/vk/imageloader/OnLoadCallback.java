/*
 * Reports the loaded image's width and height, or a failure.
 */
package com.vk.imageloader;

/** Hears how an image load of a VKImageView ended. */
public interface OnLoadCallback {
    void onSuccess(int width, int height);

    void onFailure();
}
