/*
 * Holds the encoding targets of the MediaCodec transcoder: an immutable Settings of target size
 * and bitrates, wrapped by an Encoder18Api that is built once from it. The settings field is
 * package-private, so code in com.vk.media.a reads it directly without a getter.
 */
package com.vk.media.a;

/**
 * The MediaCodec (API 18) transcoder's set-up: the target size and bitrates its format strategy
 * (Encoder18ApiStrategy) encodes to.
 */
public class Encoder18Api {
    private static final String TAG = "Encoder18Api";

    final Settings settings;

    public Encoder18Api(Settings settings) {
        this.settings = settings;
    }

    /**
     * The tag is static, so every instance gives the same value.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Target size of the longer side in pixels; bitrates in bits per second (audio 0 = no audio).
     */
    public static class Settings {
        /**
         * The fields are final and there are no setters, so changing any value takes a new
         * Settings.
         */
        private final int targetSize;
        private final int videoBitrate;
        private final int audioBitrate;

        public Settings(int targetSize, int videoBitrate, int audioBitrate) {
            this.targetSize = targetSize;
            this.videoBitrate = videoBitrate;
            this.audioBitrate = audioBitrate;
        }

        public int getTargetSize() {
            return this.targetSize;
        }

        public int getVideoBitrate() {
            return this.videoBitrate;
        }

        public int getAudioBitrate() {
            return this.audioBitrate;
        }
    }
}
