/*
 * Static helpers over the Fresco pipeline: choosing a cache by URI scheme, prefetching to disk,
 * and checking the memory cache.
 */
package com.vk.imageloader

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest

/** Choices of the app's image loading. */
object VKImageLoader {

    /**
     * Local images (resources, files, content, assets) go to the small cache: they are cheap to
     * read again and should not push network images out of the main one.
     */
    @JvmStatic
    fun shouldUseSmallCache(uri: Uri?): Boolean {
        // A null uri, or one with no scheme such as a relative path, gives false. Example: "file"
        // or "content" gives true, and "https" gives false.
        val scheme = uri?.scheme ?: return false
        return scheme != "http" && scheme != "https"
    }

    /** Fetches the image at [url] into the disk cache ahead of its showing, when the image pipeline is set up. */
    @JvmStatic
    fun prefetch(url: String) {
        // Unlike isCached, this does not initialize Fresco; before Fresco is set up the call does
        // nothing.
        if (Fresco.hasBeenInitialized()) Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null)
    }

    /** Whether the image at [url] is at hand without a fetch: decoded in the memory cache. */
    @JvmStatic
    fun isCached(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        return FrescoWrapper.getImagePipeline().isInBitmapMemoryCache(Uri.parse(url))
    }
}
