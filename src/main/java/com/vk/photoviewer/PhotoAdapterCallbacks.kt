/*
 * Hooks the adapter's helpers call: the high-quality check, photo click and image loaded.
 */
package com.vk.photoviewer

interface PhotoAdapterCallbacks {
    fun isHqLoaded(): Boolean
    fun onPhotoClick()
    fun onImageLoaded()
}
