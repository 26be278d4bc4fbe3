/*
 * Gives the platform's default bold typeface.
 */
package com.vk.core.ui;

import android.graphics.Typeface;

/** The app's fonts: the system's sans serif. */
public final class Font {
    private Font() {
    }

    public static Typeface getBoldTypeface() {
        return Typeface.DEFAULT_BOLD;
    }
}
