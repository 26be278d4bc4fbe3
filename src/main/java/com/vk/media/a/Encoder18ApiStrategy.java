/*
 * Turns a decoded track's MediaFormat into the format to encode. Video becomes H.264, resized so
 * its longer side equals the settings' target size. Audio becomes AAC-LC at the settings' bitrate.
 * Each mapping is logged under Encoder18Api's tag.
 */
package com.vk.media.a;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.vk.media.ext.encoder.format.MediaFormatStrategy;

public class Encoder18ApiStrategy implements MediaFormatStrategy {
    final Encoder18Api encoder;

    public Encoder18ApiStrategy(Encoder18Api encoder) {
        this.encoder = encoder;
    }

    @Override
    public MediaFormat adaptVideoFormat(MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        int frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        // The target size is the length of the output's longer side.
        int size2 = encoder.settings.getTargetSize();
        int width2;
        int height2;
        // Keeps the aspect ratio and rounds the shorter side up: 1920x1080 with target 640 gives
        // 640x360, and 1080x1920 gives 360x640.
        if (width < height) {
            width2 = (int) Math.ceil(size2 * ((float) width / height));
            height2 = size2;
        } else {
            height2 = (int) Math.ceil(size2 * ((float) height / width));
            width2 = size2;
        }
        MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", width2, height2);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, encoder.settings.getVideoBitrate());
        // The input frame rate is carried over unchanged.
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Requests a key frame every second.
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // The Surface color format means the encoder takes its frames from an input Surface rather
        // than from byte buffers.
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        String s = Encoder18Api.getTag();
        StringBuilder builder = new StringBuilder();
        builder.append("encode video: ");
        builder.append(format.toString());
        builder.append(" -> ");
        builder.append(videoFormat.toString());
        Log.v(s, builder.toString());
        return videoFormat;
    }

    @Override
    public MediaFormat adaptAudioFormat(MediaFormat format) {
        // A zero audio bitrate in the settings yields null instead of an audio format.
        if (encoder.settings.getAudioBitrate() == 0) {
            return null;
        }
        // Sample rate and channel count are copied from the input; only the codec, profile and
        // bitrate change.
        MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", format.getInteger(MediaFormat.KEY_SAMPLE_RATE), format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, encoder.settings.getAudioBitrate());
        String s = Encoder18Api.getTag();
        StringBuilder builder = new StringBuilder();
        builder.append("encode audio: ");
        builder.append(format.toString());
        builder.append(" -> ");
        builder.append(audioFormat.toString());
        Log.v(s, builder.toString());
        return audioFormat;
    }
}
