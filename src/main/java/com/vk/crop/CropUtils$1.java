/*
 * A CropAreaProvider that holds only an aspect ratio, a center point and a whole-number width and
 * height, all fixed at construction. The four corner getters always return 0 and getCropRect
 * returns null. Only the size, center and ratio getters return stored values.
 */
package com.vk.crop;

import android.graphics.RectF;

final class CropUtils$1 implements CropAreaProvider {
    final float cropAspectRatio;
    final float centerX;
    final float centerY;
    final int cropWidth;
    final int cropHeight;

    public float getY0() {
        return 0.0f;
    }

    public float getX0() {
        return 0.0f;
    }

    public float getX1() {
        return 0.0f;
    }

    public float getY1() {
        return 0.0f;
    }

    /**
     * No rectangle is built from the stored center and size; the result is always null.
     */
    public RectF getCropRect() {
        return null;
    }

    /**
     * The stored int width is widened to float on return; the height getter below does the same.
     */
    public float getCropWidth() {
        return cropWidth;
    }

    public float getCropHeight() {
        return cropHeight;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getCropAspectRatio() {
        return cropAspectRatio;
    }

    /**
     * Arguments are taken in the order ratio, centerX, centerY, width, height, so swapping the two
     * int arguments swaps width and height.
     */
    CropUtils$1(float f, float f2, float f3, int i, int i2) {
        this.cropAspectRatio = f;
        this.centerX = f2;
        this.centerY = f3;
        this.cropWidth = i;
        this.cropHeight = i2;
    }
}
