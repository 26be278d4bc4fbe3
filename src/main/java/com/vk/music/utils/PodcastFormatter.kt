/*
 * Builds short text for podcast episodes: a subtitle that joins the formatted duration with the
 * listening count, and a clock-style duration string.
 */
package com.vk.music.utils

import android.content.Context
import android.text.TextUtils
import com.vk.core.util.StringUtils
import com.vk.dto.music.MusicTrack
import com.vk.music.formatter.DurationFormatter
import com.dalsaza.lite.R
import java.util.Locale

object PodcastFormatter {
    fun formatSubtitle(context: Context, musicTrack: MusicTrack): CharSequence {
        var listeningCount: CharSequence
        val podcastEpisode = musicTrack.episode
        listeningCount = formatListenings(context, podcastEpisode?.listeningCount ?: 0)
        val formattedDuration = DurationFormatter.format(context, musicTrack.duration.toLong())
        // Either part may be empty, and then the other stands alone; only when both are present is
        // the combined resource string used.
        return when {
            TextUtils.isEmpty(formattedDuration) -> listeningCount
            TextUtils.isEmpty(listeningCount) -> formattedDuration
            else -> context.getString(R.string.podcast_short_with_duration, formattedDuration, listeningCount)
        }
    }

    private fun formatListenings(context: Context, listenings: Int): CharSequence {
        // Zero listens gives an empty string, so the subtitle falls back to the duration alone;
        // counts above 1000 pick the plural form for 1000, while the full count is still formatted
        // for display.
        return if (listenings == 0) {
            ""
        } else context.getResources().getQuantityString(R.plurals.listen, if (listenings < 1000) listenings else 1000, StringUtils.formatNumber(listenings))
    }

    fun formatDuration(seconds: Int): String {
        // Exactly 3600 seconds is not over the threshold, so it prints as 60:00; 3725 prints as
        // 1:02:05.
        return if (seconds > 3600) {
            String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
        } else String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60)
    }
}
