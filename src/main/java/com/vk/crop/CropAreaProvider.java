/*
 * Callers read a crop area only through these getters; nothing here sets or changes it.
 */
package com.vk.crop;

import android.graphics.RectF;

/**
 * A crop area: its corners, rect, size, centre and aspect ratio.
 */
public interface CropAreaProvider {
    float getX0();

    float getY0();

    float getX1();

    float getY1();

    RectF getCropRect();

    float getCropWidth();

    float getCropHeight();

    float getCenterX();

    float getCenterY();

    float getCropAspectRatio();
}
