/*
 * Turns attachments into PhotoViewer URL pairs, a preview and a full image, and opens the viewer
 * at the given index of that list.
 */
package com.vk.bridges

import android.app.Activity
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.photoviewer.PhotoViewer
import com.vk.photoviewer.PhotoViewer.UrlState

/**
 * The messenger's way to the app's full-screen photo viewer ([PhotoViewer]): a message's images, or image documents,
 * from the one tapped. [Listener] is who opened the viewer, with what it shows.
 */
open class ImageViewer {

    interface Listener

    /**
     * For each image the smallest-area size is the preview and the largest is the full picture. An
     * image with no sizes falls back to its local file for both.
     */
    fun openImages(index: Int, images: List<AttachImage>, activity: Activity, listener: Listener) =
        PhotoViewer(activity, images.map { i -> i.imageList.images.run { UrlState(minByOrNull { it.area() }?.url ?: i.localFileUri, maxByOrNull { it.area() }?.url ?: i.localFileUri) } }, index).show()

    /**
     * A GIF opens as a one-document list at index 0.
     */
    fun openGif(doc: AttachDoc, activity: Activity, listener: Listener) = openImageDocs(0, listOf(doc), activity, listener)

    /** A document's preview shows until the document itself is in. */
    fun openImageDocs(index: Int, docs: List<AttachDoc>, activity: Activity, listener: Listener) =
        PhotoViewer(activity, docs.map { UrlState(it.remoteImageList.images.firstOrNull()?.url ?: it.url, it.url) }, index).show()
}

/** The app's image viewer. */
object ImageViewerHolder {
    /**
     * One viewer is shared app-wide.
     */
    private val viewer = ImageViewer()

    @JvmStatic
    fun get(): ImageViewer = viewer
}
