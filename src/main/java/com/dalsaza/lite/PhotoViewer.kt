/*
 * Wraps the library photo viewer. The constructors turn photos or a single address into UrlState
 * entries. show builds the library viewer, titles its dialog and opens it. On closing, the
 * Callback receives this wrapper, not the library object.
 */
package com.dalsaza.lite

import android.app.Activity
import com.vk.dto.photo.Photo
import com.vk.photoviewer.PhotoViewer.PhotoState
import com.vk.photoviewer.PhotoViewer.UrlState

/** Shows photos full screen from [index], in the app's photo viewer ([com.vk.photoviewer.PhotoViewer]); a document's photo is shown by its address. */
class PhotoViewer private constructor(private val activity: Activity?, private val photos: List<PhotoState>, private val index: Int,
                                      private val callback: Callback?, private val title: String?) {

    /** Hears the viewer close. */
    interface Callback {
        fun onDismissed(viewer: PhotoViewer)
    }

    constructor(activity: Activity?, photos: List<Photo>, index: Int, callback: Callback?) :
        this(activity, photos.map { p -> p.sizes.images.run { UrlState(minByOrNull { it.width }?.url ?: "", maxByOrNull { it.width }?.url ?: "") } }, index, callback, null)

    constructor(activity: Activity?, url: String?, title: String?, callback: Callback?) : this(activity, listOf(UrlState(url ?: "", url ?: "")), 0, callback, title)

    private var totalCount = photos.size

    fun setTotalCount(count: Int) {
        totalCount = count
    }

    /** Opens the viewer; its window is titled with the title given, else which photo of how many it opened on. */
    fun show() {
        // With no activity, show returns at once and opens nothing.
        val viewer = com.vk.photoviewer.PhotoViewer(activity ?: return, photos, index) { callback?.onDismissed(this) }
        // Example: index 2 with 5 photos gives "3/5". setTotalCount replaces the right-hand
        // number, which otherwise is the list size.
        viewer.dialog.setTitle(title ?: "${index + 1}/$totalCount")
        viewer.show()
    }
}
