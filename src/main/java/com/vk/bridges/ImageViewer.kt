package com.vk.bridges

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage

/**
 * Shows images full screen. Stand-in for the full-screen image viewer: it hands the image's address to the
 * device's own viewer. [Listener] is who opened the viewer, with what it shows.
 */
open class ImageViewer {

    interface Listener

    fun openImages(index: Int, images: List<AttachImage>, activity: Activity, listener: Listener) =
        open(activity, images[index].imageList.maxByOrNull { it.area() }?.url ?: images[index].localFileUri, "image/*")

    fun openGif(doc: AttachDoc, activity: Activity, listener: Listener) = open(activity, doc.url, "image/gif")

    fun openImageDocs(index: Int, docs: List<AttachDoc>, activity: Activity, listener: Listener) = open(activity, docs[index].url, "image/*")

    private fun open(activity: Activity, url: String, type: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), type))
    }
}

/** The app's image viewer. */
object ImageViewerHolder {
    private val viewer = ImageViewer()

    @JvmStatic
    fun get(): ImageViewer = viewer
}
