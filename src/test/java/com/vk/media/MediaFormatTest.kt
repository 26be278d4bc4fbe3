/*
 * Tests transcode set-up through Encoder18ApiStrategy, which turns a source MediaFormat into an
 * output format from Encoder18Api.Settings. It also tests BitrateCalculator's resolution-based
 * rates and the CropAspectRatio entries. The assertions show how the three Settings arguments act:
 * 640 becomes the long side, the second becomes the video bit rate, and the third becomes the
 * audio bit rate, with 0 meaning no audio format at all.
 */
package com.vk.media

import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.vk.crop.CropAspectRatio
import com.vk.media.a.Encoder18Api
import com.vk.media.a.Encoder18ApiStrategy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Transcode set-up (C5) and crop ratios (D2). */
@RunWith(RobolectricTestRunner::class)
class MediaFormatTest {

    @Test
    fun videoIsScaledToTargetAsH264() {
        val strategy = Encoder18ApiStrategy(Encoder18Api(Encoder18Api.Settings(640, 1_000_000, 128_000)))
        val src = MediaFormat.createVideoFormat("video/hevc", 1920, 1080).apply { setInteger(MediaFormat.KEY_FRAME_RATE, 30) }
        // The HEVC mime becomes AVC, and the long side 1920 scales to 640, so the short side is
        // 1080 * 640 / 1920 = 360; the frame rate passes through and the colour format is surface
        // input.
        val out = strategy.adaptVideoFormat(src)
        assertEquals("video/avc", out.getString(MediaFormat.KEY_MIME))
        assertEquals(640, out.getInteger(MediaFormat.KEY_WIDTH))
        assertEquals(360, out.getInteger(MediaFormat.KEY_HEIGHT))
        assertEquals(1_000_000, out.getInteger(MediaFormat.KEY_BIT_RATE))
        assertEquals(30, out.getInteger(MediaFormat.KEY_FRAME_RATE))
        assertEquals(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, out.getInteger(MediaFormat.KEY_COLOR_FORMAT))
        // portrait: the height is the longer side, the width rounds up
        val portrait = MediaFormat.createVideoFormat("video/avc", 1080, 1921).apply { setInteger(MediaFormat.KEY_FRAME_RATE, 25) }
        // The long side 1921 maps to 640, and 1080 * 640 / 1921 is about 359.8, which becomes 360.
        val p = strategy.adaptVideoFormat(portrait)
        assertEquals(360, p.getInteger(MediaFormat.KEY_WIDTH))
        assertEquals(640, p.getInteger(MediaFormat.KEY_HEIGHT))
    }

    @Test
    fun audioBecomesAacOrIsDropped() {
        val src = MediaFormat.createAudioFormat("audio/raw", 44100, 2)
        // Sample rate and channel count are copied from the source, while the mime, AAC-LC profile
        // and bit rate come from the strategy; the video rate of 1 plays no part here.
        val aac = Encoder18ApiStrategy(Encoder18Api(Encoder18Api.Settings(640, 1, 96_000))).adaptAudioFormat(src)
        assertEquals("audio/mp4a-latm", aac.getString(MediaFormat.KEY_MIME))
        assertEquals(44100, aac.getInteger(MediaFormat.KEY_SAMPLE_RATE))
        assertEquals(2, aac.getInteger(MediaFormat.KEY_CHANNEL_COUNT))
        assertEquals(MediaCodecInfo.CodecProfileLevel.AACObjectLC, aac.getInteger(MediaFormat.KEY_AAC_PROFILE))
        assertEquals(96_000, aac.getInteger(MediaFormat.KEY_BIT_RATE))
        // An audio bit rate of 0 makes adaptAudioFormat return null instead of a format.
        assertNull(Encoder18ApiStrategy(Encoder18Api(Encoder18Api.Settings(640, 1, 0))).adaptAudioFormat(src))
    }

    @Test
    fun bitrateFollowsResolution() {
        // The 1280x720 rate is the unit every other case is measured in, so the test holds
        // whatever value the calculator picks for it.
        val reference = BitrateCalculator(1280, 720).defaultBitrate()
        // 640x360 fits four times into 1280x720
        assertEquals(reference / 4, BitrateCalculator(640, 360).defaultBitrate())
        // calculateBitrate(2f) gives twice the 640x360 default (reference / 4 * 2), so the
        // argument scales the default up.
        assertEquals(reference / 2, BitrateCalculator(640, 360).calculateBitrate(2f))
        // above 1280x720 the rate grows with the pixels (it was Int.MAX_VALUE by integer division)
        assertEquals(reference * 2.25, BitrateCalculator(1920, 1080).defaultBitrate().toDouble(), 2.0)
    }

    @Test
    fun cropRatios() {
        val res = RuntimeEnvironment.getApplication().resources
        assertEquals("Square", res.getString(CropAspectRatio.SQUARE.nameResId))
        // The indexes follow declaration order, with NOT_SELECTED at 0.
        assertEquals(listOf(0, 1, 2, 3), listOf(CropAspectRatio.NOT_SELECTED, CropAspectRatio.SQUARE, CropAspectRatio.RATIO_3_4, CropAspectRatio.RATIO_4_3).map { it.index })
    }
}
