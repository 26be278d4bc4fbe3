/*
 * Builds a GradientDrawable from sizes given in dp, converting them through the screen density.
 */
package com.dalsaza.lite.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Drawing helpers of the live screen. */
public final class VKLiveUtils {
    private VKLiveUtils() {
    }

    /** A rectangle of [color] with corners of [radiusDp], and a white border of [strokeDp] (none at 0). */
    public static Drawable createRoundRectDrawable(Resources resources, float strokeDp, float radiusDp, int color) {
        // dp times density gives pixels: radius 4 at density 2.0 is 8 px, and a 1.5 dp stroke at
        // density 3.0 is 4.5, rounded to 5.
        float density = resources.getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusDp * density);
        if (strokeDp > 0) drawable.setStroke(Math.round(strokeDp * density), 0xFFFFFFFF);
        return drawable;
    }
}
