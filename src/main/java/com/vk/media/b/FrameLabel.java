/*
 * Counts frames and sums each frame's delay from its given timestamp to now. All counters are
 * cleared whenever at least a second has passed since the last clear.
 */
package com.vk.media.b;

public class FrameLabel {

    private String tag;
    private float framesCount;
    private long ts;
    private float latencySum;
    private float peak;

    public FrameLabel(String tag) {
        this.ts = 0;
        this.framesCount = 0;
        this.latencySum = 0;
        this.peak = 0;
        this.tag = tag;
    }

    public void recordFrame(long ts) {
        framesCount += 1;
        long currentTimeMillis = System.currentTimeMillis();
        latencySum += (float)(currentTimeMillis - ts);
        // ts starts at 0, so the first recorded frame always triggers a clear.
        if (currentTimeMillis - this.ts >= 1000) {
            framesCount = 0;
            this.ts = currentTimeMillis;
            latencySum = 0;
            peak = 0;
        }
    }
}
