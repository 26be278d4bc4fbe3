/*
 * A Fresco drawee that shows a photo fitted whole, keeps the photo's real pixel size once it is
 * known, and loads by URL with a listener that reports the result; PhotoAdapter stacks two of
 * these on each page.
 */
package com.vk.photoviewer

import android.content.Context
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.GenericDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.vk.imageloader.FrescoWrapper

/**
 * A photo page's image view, the whole image fitted in it. It keeps the image's own size (set once the image is
 * loaded) and whether the user may zoom it.
 */
class ClippingImageView(context: Context) : GenericDraweeView(context) {
    /**
     * PhotoViewer.isHqLoaded reads this flag on the high-quality view.
     */
    var isZoomable = false
    /**
     * Zero until setImageSize gives the loaded image's width; imageHeight works the same way.
     */
    var imageWidth = 0
        private set
    var imageHeight = 0
        private set

    init {
        hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
    }

    fun setImageSize(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
        requestLayout()
    }

    /** Loads the image at [url] through Fresco; [listener] hears it in. */
    fun load(url: String, listener: ControllerListener<ImageInfo>) {
        // Each call builds a new controller that replaces the view's current one; PhotoAdapter
        // treats a null controller as meaning loading has not started.
        controller = FrescoWrapper.newDraweeControllerBuilder().setUri(url).setControllerListener(listener).build()
    }
}
