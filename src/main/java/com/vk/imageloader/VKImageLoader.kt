package com.vk.imageloader

import android.net.Uri

/** Choices of the app's image loading. */
object VKImageLoader {

    /**
     * Local images (resources, files, content, assets) go to the small cache: they are cheap to
     * read again and should not push network images out of the main one.
     */
    @JvmStatic
    fun shouldUseSmallCache(uri: Uri?): Boolean {
        val scheme = uri?.scheme ?: return false
        return scheme != "http" && scheme != "https"
    }
}
