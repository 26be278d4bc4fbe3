/*
 * Computes centred rectangles that keep an aspect ratio, for cropping.
 */
package com.vk.crop;

import android.graphics.RectF;

public class CropUtils {

    /**
     * The largest rect of the aspect ratio (width / height) that fits a width x height area less its paddings,
     * centred in what is left.
     */
    public static RectF fitRect(float aspectRatio, float width, float height, float left, float top, float right, float bottom) {
        float w = width - left - right;
        float h = height - top - bottom;
        // Ratio 2 in a 1000×800 area with 100 padding on each side: w is 800, h is 600, fitW is
        // 800 and fitH is 400, giving (100, 200, 900, 600).
        float fitW = Math.min(w, h * aspectRatio);
        float fitH = fitW / aspectRatio;
        float x = left + (w - fitW) / 2f;
        float y = top + (h - fitH) / 2f;
        return new RectF(x, y, x + fitW, y + fitH);
    }
}
