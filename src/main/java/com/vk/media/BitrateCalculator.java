/*
 * Adds to MediaConfig's frame size a bitrate scaled by frame area against a 1280x720 reference,
 * plus bitrate and frame-rate fields that callers set. defaultBitrate reaches the scaled value
 * through a static helper that fills an omitted factor with 1.0.
 */
package com.vk.media;

public class BitrateCalculator extends MediaConfig {
    private int bitrate;
    private int frameRate;

    public BitrateCalculator(int width, int height) {
        super(width, height);
    }

    /**
     * Bit 0 of i marks f as omitted, so f becomes 1.0 whatever was passed. A non-null obj throws,
     * so callers pass null.
     */
    public static int calculateBitrateDefault(BitrateCalculator bitrateCalculator, float f, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: makeVideoBitrate");
        }
        if ((i & 1) != 0) {
            f = 1.0f;
        }
        return bitrateCalculator.calculateBitrate(f);
    }

    /**
     * Divides the rate by how many times the frame fits into 921600 pixels. For example,
     * 640x360 is 230400 pixels, which gives a divisor of 4.
     */
    public final int calculateBitrate(float f) {
        // 921600 = 1280 * 720 reference pixel count
        return (int) (((float) BitrateScaler.bitrateFor(MediaUtils.Companion, f)) / (921600.0f / (getWidth() * getHeight())));
    }

    public final void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public final void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public final int defaultBitrate() {
        return calculateBitrateDefault(this, 0.0f, 1, null);
    }

    public final int getBitrate() {
        return this.bitrate;
    }
}
