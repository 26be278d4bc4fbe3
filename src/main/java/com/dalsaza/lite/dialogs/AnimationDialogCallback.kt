/*
 * Callbacks from an AnimationDialog to the view it opened from: show, hide and dismiss events,
 * fullscreen changes, and the rectangles and fit type the dialog asks for.
 */
package com.dalsaza.lite.dialogs

import android.graphics.Rect
import com.vk.media.player.video.VideoResizer

/** The view a video dialog opens from: where it is, whether it shows, and how the dialog's video fits it. */
interface AnimationDialogCallback {
    fun onDialogShown()
    fun onFullscreenChanged(z: Boolean)
    fun onDialogHidden()
    fun getStartRect(): Rect
    fun getVisibleRect(): Rect
    fun isSourceVisible(): Boolean
    fun onDismissStarted()
    fun onDialogDismissed()
    fun getVideoFitType(): VideoResizer.VideoFitType
}
