/*
 * Checks the one-line text VideoUtils.describeVideo builds from a VideoFile parsed from JSON. A
 * live flag decides the text before duration or platform are looked at, and the optional width
 * argument decides whether the platform goes before the duration.
 */
package com.vk.libvideo

import com.vk.dto.common.VideoFile
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A video's line under its preview (C9): live states first, then "platform · duration", the platform only when wide enough. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "mdpi")
class VideoDescriptionTest {

    /**
     * Builds the VideoFile straight from a JSON literal, so each case names only the fields it
     * needs.
     */
    private fun video(json: String) = VideoFile(JSONObject(json))

    @Test
    fun describesByLiveStateDurationAndWidth() {
        val ctx = RuntimeEnvironment.getApplication()
        assertEquals("Upcoming live", VideoUtils.describeVideo(ctx, video("""{"live":1,"live_status":"upcoming","duration":90}""")))
        assertEquals("LIVE", VideoUtils.describeVideo(ctx, video("""{"live":1,"platform":"YouTube"}""")))
        val clip = video("""{"duration":3725,"platform":"YouTube"}""")
        // 3725 s is 1 h 2 min 5 s, giving 1:02:05; a width of 100 keeps the platform and 99 drops
        // it, so 100 is the cut-off under mdpi.
        assertEquals("YouTube · 1:02:05", VideoUtils.describeVideo(ctx, clip, 100))
        assertEquals("1:02:05", VideoUtils.describeVideo(ctx, clip, 99))
        // With no duration only the platform is left; formatDuration pads seconds to two digits
        // but not minutes.
        assertEquals("YouTube", VideoUtils.describeVideo(ctx, video("""{"platform":"YouTube"}""")))
        assertEquals("0:59", VideoUtils.formatDuration(59))
    }
}
