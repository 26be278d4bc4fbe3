package com.dalsaza.lite

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import com.vk.dto.photo.Photo
import com.vk.imageloader.view.VKImageView

/** Shows photos full screen over the activity, from [index]; a document's photo is shown by its address. */
class PhotoViewer private constructor(activity: Activity?, private val urls: List<String?>, private val index: Int,
                                      private val callback: Callback?, private val title: String?) {

    /** Hears the viewer close. */
    interface Callback {
        fun onDismissed(viewer: PhotoViewer)
    }

    constructor(activity: Activity?, photos: List<Photo>, index: Int, callback: Callback?) :
        this(activity, photos.map { p -> p.sizes.images.maxByOrNull { it.width }?.url }, index, callback, null)

    constructor(activity: Activity?, url: String?, title: String?, callback: Callback?) : this(activity, listOf(url), 0, callback, title)

    private val dialog: Dialog? = activity?.let { Dialog(it, android.R.style.Theme_Black_NoTitleBar_Fullscreen) }
    private var totalCount = urls.size

    /** The url shown. */
    val url: String?
        get() = urls.getOrNull(index)

    fun setTotalCount(count: Int) {
        totalCount = count
    }

    fun show() {
        val dialog = dialog ?: return
        val image = VKImageView(dialog.context)
        dialog.setContentView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dialog.setTitle(title ?: "${index + 1}/$totalCount")
        dialog.setOnDismissListener { callback?.onDismissed(this) }
        image.loadUrl(url)
        image.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun isShowing() = dialog?.isShowing == true

    fun dismiss() = dialog?.dismiss()
}
