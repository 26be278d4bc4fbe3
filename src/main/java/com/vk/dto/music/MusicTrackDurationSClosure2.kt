/*
 * Wraps a track as a zero-argument function that yields its duration as text.
 */
package com.vk.dto.music

import java.util.Locale
import kotlin.jvm.internal.Lambda

// Formats the track duration in seconds as m:ss.
internal class MusicTrackDurationSClosure2(private val track: MusicTrack) : Lambda<String>(0), Function0<String> {

    /**
     * Integer division and remainder split the seconds, so 125 gives 2:05. Locale.ENGLISH keeps
     * the digits independent of the device locale.
     */
    override fun invoke(): String {
        return String.format(
            Locale.ENGLISH,
            "%d:%02d",
            track.duration / 60,
            track.duration % 60
        )
    }
}
