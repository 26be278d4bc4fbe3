/*
 * Tells the adapter's callbacks when a load delivers its final image, posting the call onto the
 * image view's message queue instead of calling it directly.
 */
package com.vk.photoviewer

import android.graphics.drawable.Animatable
import com.facebook.imagepipeline.image.ImageInfo
import com.vk.imageloader.ControllerListenerAdapter

class ImageLoadListener(private val adapter: PhotoAdapter,
                        private val imageView: ClippingImageView
) : ControllerListenerAdapter() {

    override fun onFinalImageSet(s: String?, info: ImageInfo?, animatable: Animatable?) {
        imageView.post { adapter.callbacks.onImageLoaded() }
    }
}
