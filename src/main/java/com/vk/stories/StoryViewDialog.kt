/*
 * Opens a full-screen dialog that shows the opened container's uniqueId as text, and reports that
 * id to the callback each time the dialog shows.
 */
package com.vk.stories

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.vk.dto.stories.model.StoriesContainer
import com.vk.imageloader.view.VKImageView

/** Shows the stories of [list] full screen, from the container [uniqueId]; tells [callback] which one it opened. */
class StoryViewDialog(activity: Activity, list: ArrayList<StoriesContainer>, uniqueId: String, callback: Callback,
                      sourceType: StoriesController.SourceType) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    interface Callback {
        fun onStoryOpened(uniqueId: String)
        fun getSourceView(uniqueId: String): VKImageView?
    }

    init {
        // The plain TextView fills the whole dialog, since the dialog's theme has no title bar.
        setContentView(TextView(activity).also { it.text = uniqueId })
        // Runs on every show, so a dialog shown twice reports twice.
        setOnShowListener { callback.onStoryOpened(uniqueId) }
    }
}
