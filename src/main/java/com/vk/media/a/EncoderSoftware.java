/*
 * Holds the listener that a software transcoder reports progress through; the field is set once,
 * at construction.
 */
package com.vk.media.a;

import com.vk.media.ProgressListener2;

/**
 * The software transcoder; it reports the merged progress of its passes (ProgressTracker) to the
 * caller's listener.
 */
public class EncoderSoftware {
    final ProgressListener2 progressListener;

    public EncoderSoftware(ProgressListener2 progressListener) {
        this.progressListener = progressListener;
    }
}
