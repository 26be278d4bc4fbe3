/*
 * Adapts a media store entry to the photo viewer's state: its path string serves as display path,
 * original path and sole path segment, and width and height start from the entry.
 */
package com.vk.photogallery

import com.vk.mediastore.system.MediaStoreEntry
import com.vk.photoviewer.PhotoViewer

class GalleryState2(val entry: MediaStoreEntry) : PhotoViewer.PhotoState {
    val entryPath: String = entry.path.toString()
    val isVideo: Boolean = entry.isVideo

    /**
     * Derived from the path string, so equal paths always give equal values.
     */
    val pathHash: Long = entryPath.hashCode().toLong()

    override var width: Int = entry.width
    override var height: Int = entry.height
    override var displayPath: String = entryPath
    override val originalPath: String get() = entryPath
    override val pathSegments: List<String> = listOf(entryPath)
}
