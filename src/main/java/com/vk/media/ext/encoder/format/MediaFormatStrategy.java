/*
 * Lets the transcoder choose, for each track, the output format it encodes to.
 */
package com.vk.media.ext.encoder.format;

import android.media.MediaFormat;

/**
 * Turns a source track format into the format the transcoder encodes to; null drops the track.
 */
public interface MediaFormatStrategy {
    MediaFormat adaptVideoFormat(MediaFormat format);

    MediaFormat adaptAudioFormat(MediaFormat format);
}
