/*
 * Describes one crop aspect-ratio option as a ratio value, a string resource for its display name,
 * and a position index. Four shared presets are built once in the static block with indexes 0 to 3
 * in declaration order. All fields are final, so an option never changes after it is built.
 */
package com.vk.crop;

import com.dalsaza.lite.R;

public class CropAspectRatio {
    public static final CropAspectRatio NOT_SELECTED;
    public static final CropAspectRatio RATIO_3_4;
    public static final CropAspectRatio RATIO_4_3;
    public static final CropAspectRatio SQUARE;
    public final float aspectRatio;
    public final int index;
    public final int nameResId;

    static {
        // The ratio of 0.0 and index 0 mark the entry with no fixed ratio.
        NOT_SELECTED = new CropAspectRatio(0.0f, R.string.picker_not_selected, 0);
        SQUARE = new CropAspectRatio(1.0f, R.string.picker_square, 1);
        RATIO_3_4 = new CropAspectRatio(0.75f, R.string.picker_ar_3x4, 2);
        // 1.3333334f is the float nearest to 4/3 and is the reciprocal of the 0.75 used for
        // RATIO_3_4.
        RATIO_4_3 = new CropAspectRatio(1.3333334f, R.string.picker_ar_4x3, 3);
    }

    public CropAspectRatio(float aspectRatio, int nameResId, int index) {
        this.aspectRatio = aspectRatio;
        this.nameResId = nameResId;
        this.index = index;
    }
}
