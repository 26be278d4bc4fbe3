/*
 * Shows a live video in an AnimationDialog: a LiveView becomes the content, and a presenter for
 * the video's owner and id is created and loaded at once, then released when the dialog stops.
 */
package com.dalsaza.lite.dialogs

import android.app.Activity
import com.dalsaza.lite.live.views.live.LivePresenter
import com.dalsaza.lite.live.views.live.LiveView
import com.vk.dto.common.VideoFile
import com.vk.video.dialogs.AnimationDialog

/** The dialog a live video of a post plays in: the live screen (LiveView driven by LivePresenter, as LiveFragment shows it). */
class LiveVideoDialog(activity: Activity, ref: String?, context: String?, file: VideoFile, callback: AnimationDialogCallback?, fromList: Boolean) :
    AnimationDialog(activity, callback) {
    private val presenter = LivePresenter(LiveView(activity).also { setContentView(it) }, file.ownerId, file.id).also { it.reload() }

    override fun onStop() {
        presenter.release()
        super.onStop()
    }
}
