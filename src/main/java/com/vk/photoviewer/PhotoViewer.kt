/*
 * Sets up a full-screen dialog holding a ViewPager that stays transparent until an image reports
 * in. Properties initialize in order: the adapter before the pager that uses it, and the pager
 * before the dialog that shows it. The viewer is the adapter's PhotoAdapterCallbacks and answers
 * for taps, loads and the high-quality state.
 */
package com.vk.photoviewer

import android.app.Activity
import android.app.Dialog
import android.support.v4.view.ViewPager

/**
 * The app's full-screen photo viewer over [activity]: a pager of [photos] from [index], each page one [PhotoState]
 * ([PhotoAdapter]). It shows once an image is in; a tap hides or shows the system bars; back closes it, and
 * [onDismissed] hears that.
 */
class PhotoViewer(activity: Activity, photos: List<PhotoState>, index: Int, onDismissed: () -> Unit = {}) : PhotoAdapterCallbacks {

    private val adapter = PhotoAdapter(this, photos)
    private val pager = ViewPager(activity).also {
        it.adapter = adapter
        // Set after the adapter, because ViewPager ignores the current item while it has no pages;
        // an index past the end is clamped to the last page.
        it.currentItem = index
        it.alpha = 0f
        // The pager needs focus to get the back key, and show requests that focus once the window
        // is up.
        it.isFocusableInTouchMode = true
        it.setKeyHandler(::dismiss)
    }

    /** Its window. */
    val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
        setContentView(pager)
        // Runs on any dismissal of the dialog, not only on back.
        setOnDismissListener { onDismissed() }
    }

    fun show() {
        dialog.show()
        pager.requestFocus()
        pager.hideSystemUi()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    /** Whether the page shown has its high-quality image in. */
    override fun isHqLoaded() = adapter.current?.hqImageView?.isZoomable == true

    // Zero means no system-UI flags are set, so the bars are showing and a tap hides them; if any
    // flag is set, the next tap shows them.
    override fun onPhotoClick() = if (pager.systemUiVisibility == 0) pager.hideSystemUi() else pager.showSystemUi()

    override fun onImageLoaded() {
        pager.fadeIn()
    }

    /** What the viewer needs of a photo: its size and where to load it from. */
    interface PhotoState {
        var width: Int
        var height: Int
        var displayPath: String
        val originalPath: String
        val pathSegments: List<String>
    }

    /** A photo at an address: [displayPath], a smaller size, shows until [originalPath] is in; its size unknown. */
    class UrlState(override var displayPath: String, override val originalPath: String) : PhotoState {
        override var width = 0
        override var height = 0
        override val pathSegments get() = listOf(originalPath)
    }
}
