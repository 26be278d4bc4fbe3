/*
 * Maps the progress of consecutive passes, each reported as 0 to 100, onto one overall value and
 * forwards that value to the encoder's progress listener.
 */
package com.vk.media.a;

import com.vk.media.ProgressListener2;

class ProgressTracker implements ProgressListener2 {
    private int baseProgress;
    final EncoderSoftware encoder;
    private int progress;
    private int lastInput;


    public void onFinished(int ms) {
    }

    @Override
    public void onProgress(int progress) {
        updateProgress(progress);
        this.encoder.progressListener.onProgress(this.progress);
    }

    /**
     * A drop in input starts a new pass that fills the remaining range. For example, after 50 an
     * input of 0 sets base 50, and a later 50 gives 50 + 50*50/100 = 75.
     */
    void updateProgress(int newProgress) {
        if (this.lastInput > newProgress) {
            this.baseProgress = this.progress;
        }
        this.lastInput = newProgress;

        this.progress = this.baseProgress + (((100 - this.baseProgress) * newProgress) / 100);
    }

    private ProgressTracker(EncoderSoftware enc) {
        this.encoder = enc;
        this.progress = 0;
        this.baseProgress = 0;
    }

}
