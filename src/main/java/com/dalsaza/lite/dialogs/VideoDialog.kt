/*
 * Builds, in its initializer, a vertical layout with the video cover above the title and sets it
 * as the dialog's content; a null video passes null for both.
 */
package com.dalsaza.lite.dialogs

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.attachments.VideoAttachment
import com.vk.imageloader.view.VKImageView
import com.vk.video.dialogs.AnimationDialog

/**
 * The dialog a video of a post plays in, over the list: stands in for the video player (no player engine on this
 * host): it shows the video's cover and title.
 */
open class VideoDialog(activity: Activity, video: VideoAttachment?, ref: String?, callback: AnimationDialogCallback?, fromList: Boolean) :
    AnimationDialog(activity, callback) {

    init {
        val content = LinearLayout(activity)
        content.orientation = LinearLayout.VERTICAL
        // Width match_parent (-1), height 0 with weight 1, so the cover takes all the height that
        // the title does not.
        VKImageView(activity).also { it.loadUrl(video?.thumbUrl) }.let { content.addView(it, LinearLayout.LayoutParams(-1, 0, 1f)) }
        content.addView(TextView(activity).also { it.text = video?.video?.title })
        setContentView(content)
    }
}
