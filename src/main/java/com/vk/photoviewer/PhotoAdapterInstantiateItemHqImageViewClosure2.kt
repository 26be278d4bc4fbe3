/*
 * Works as a no-argument function that fades out the low-quality view, but only while the
 * adapter's callbacks report that the high-quality image is not yet loaded.
 */
package com.vk.photoviewer

internal class PhotoAdapterInstantiateItemHqImageViewClosure2(private val adapter: PhotoAdapter,
                                                               private val lqImageView: ClippingImageView) : (()->Unit) {

    override fun invoke() {
        fadeOutLqImage()
    }

    fun fadeOutLqImage() {
        if (!adapter.callbacks.isHqLoaded()) {
            lqImageView.fadeOut()
        }
    }
}
