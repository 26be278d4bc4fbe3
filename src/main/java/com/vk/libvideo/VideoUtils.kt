/*
 * Formats video durations and builds a short caption for a video: a live label, platform and
 * duration, or platform alone.
 */
package com.vk.libvideo

import android.content.Context
import android.text.TextUtils
import com.vk.core.util.Screen
import com.vk.dto.common.VideoFile

object VideoUtils {

    /** The title to show; a video without one shows an empty title. */
    @JvmStatic
    fun getTitle(video: VideoFile): String = video.title ?: ""

    /**
     * Negative input is clamped to 0; under an hour gives m:ss, e.g. 125 gives "2:05", otherwise
     * h:mm:ss, e.g. 3725 gives "1:02:05".
     */
    @JvmStatic
    fun formatDuration(seconds: Int): String {
        var seconds = seconds
        if (seconds < 0) {
            seconds = 0
        }

        val duration: String
        if (seconds < 3600) {
            duration = String.format("%d:%02d", seconds / 60, seconds % 60)
        } else {
            duration = String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        }

        return duration
    }

    @JvmStatic
    fun describeVideo(context: Context, video: VideoFile): String {
        return buildDescription(context, video, true)
    }

    /**
     * The platform is shown only when width is at least 100 dp in pixels.
     */
    @JvmStatic
    fun describeVideo(context: Context, video: VideoFile, width: Int): String {
        return buildDescription(context, video, width >= Screen.dpToPx(100f))
    }

    @JvmStatic
    private fun buildDescription(context: Context, video: VideoFile, showTitle: Boolean): String {
        // The platform is kept only when it is non-empty and showTitle is true; otherwise it
        // becomes "".
        val platform = if (!TextUtils.isEmpty(video.platform) && showTitle) video.platform else ""

        // Live states are checked before duration, so upcoming and live videos get only their
        // label whatever their duration.
        if (video.isLiveUpcoming()) {
            return context.getString(R.string.video_live_upcoming)
        }
        if (video.isLive()) {
            return context.getString(R.string.video_live).uppercase()
        }

        if (video.duration > 0) {
            var durationStr = formatDuration(video.duration)
            if (!TextUtils.isEmpty(platform)) {
                // The platform is joined with a middle dot, e.g. "platform · 2:05".
                durationStr = platform + " \u00B7 " + durationStr
            }

            return durationStr

        }
        // With a duration of zero or less, the result is the platform alone, which may be empty.
        return platform
    }

}
