/*
 * Forwards every click on its view to the adapter's photo-click callback.
 */
package com.vk.photoviewer

import android.view.View

internal class PhotoClickHandler(private val adapter: PhotoAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.callbacks.onPhotoClick()
    }
}
