/*
 * Static helpers that size camera buffers and recordings and pick the camera API from the platform
 * level, plus a picture callback type and a bound on the preview size.
 */
package com.vk.media.camera;

import android.graphics.ImageFormat;
import android.os.Build;

import com.vk.media.MediaConfig;
import com.vk.media.MediaUtils.MediaRecord;

/** Camera helpers: preview buffer sizes, the record size, which camera API drives the preview. */
public class CameraUtils {

    /** Bytes of one NV21 preview frame of the given size (12 bits a pixel). */
    public static int getFrameBufferSize(MediaConfig mc) {
        // Multiplies before dividing so the 12-bit count stays exact: 1280x720 gives 921,600
        // pixels, which is 11,059,200 bits or 1,382,400 bytes.
        return mc.getWidth() * mc.getHeight() * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
    }

    /** The modern camera API (Camera2) draws a preview wider than the view, from Lollipop on. */
    public static boolean isModernApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The record's size as drawn: a flipped (rotated) frame swaps its sides. */
    public static MediaConfig getRecordSize(MediaRecord record, boolean flipped) {
        // Example: a 1280x720 record gives 720x1280 when flipped and stays 1280x720 when not.
        return flipped ? new MediaConfig(record.getHeight(), record.getWidth()) : new MediaConfig(record.getWidth(), record.getHeight());
    }

    /** Receives a taken picture: its JPEG bytes. */
    public interface PictureCallback {
        void onPictureTaken(byte[] jpeg);
    }

    /** The largest size the preview may take. */
    public static class SizeHelper {
        private final int maxWidth;
        private final int maxHeight;

        public SizeHelper(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        public boolean isValid() {
            // A zero or negative bound on either side means there is no usable limit.
            return maxWidth > 0 && maxHeight > 0;
        }
    }
}
