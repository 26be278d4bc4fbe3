package com.dalsaza.lite.dialogs

import android.app.Activity
import com.dalsaza.lite.attachments.VideoAttachment
import com.vk.dto.common.VideoFile

/** The dialog a live video of a post plays in (see [VideoDialog]). */
class LiveVideoDialog(activity: Activity, ref: String?, context: String?, file: VideoFile, callback: AnimationDialogCallback?, fromList: Boolean) :
    VideoDialog(activity, VideoAttachment(file), ref, callback, fromList)
