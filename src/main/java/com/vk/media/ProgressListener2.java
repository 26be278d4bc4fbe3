/*
 * A single-method callback through which a transcoder reports its progress.
 */
package com.vk.media;

/**
 * Receives transcoding progress in percent (0..100).
 */
public interface ProgressListener2 {
    void onProgress(int progress);
}
