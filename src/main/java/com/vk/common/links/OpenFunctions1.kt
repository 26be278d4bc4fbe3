/*
 * Opens a video in a screen chosen by its live state. Videos that are live, upcoming or finished
 * live open LiveFragment with their owner and video ids; every other video starts the YouTube
 * player activity with the file as an extra.
 */
package com.vk.common.links

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalsaza.lite.activities.BaseVideoActivity
import com.dalsaza.lite.activities.YouTubeVideoPlayerActivity
import com.dalsaza.lite.live.views.live.LiveFragment
import com.vk.dto.common.VideoFile
import com.vk.navigation.Navigator

/** Opens what a link of the app names: a video in its screen. */
object OpenFunctions1 {

    /** Opens [file] ([ref]: the screen it opens from): a live video in its live screen, another in the video player. */
    @JvmStatic
    fun openVideo(activity: Activity, file: VideoFile, ref: String?, context: String?, trackCode: String?, source: String?, fromDialog: Boolean) {
        if (file.isLive() || file.isLiveUpcoming() || file.isLiveFinished()) {
            Navigator(LiveFragment::class.java, Bundle().apply { putInt(LiveFragment.OWNER_ID, file.ownerId); putInt(LiveFragment.VIDEO_ID, file.id) }).open(activity)
        } else {
            // The whole VideoFile goes into the intent under EXTRA_VIDEO, which putExtra accepts
            // only for a Parcelable or Serializable value.
            activity.startActivity(Intent(activity, YouTubeVideoPlayerActivity::class.java).putExtra(BaseVideoActivity.EXTRA_VIDEO, file))
        }
    }
}
