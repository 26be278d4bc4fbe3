/*
 * Stand-in for me.grishka.appkit.utils.V (the AppKit library, which no registry serves): its dp to
 * px conversions, as the callers call them (a = dp as a float).
 */
package me.grishka.appkit.utils;

import android.content.res.Resources;

public final class V {

    private V() {
    }

    /** dp to whole px, rounded. */
    public static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int a(float dp) {
        return dp(dp);
    }
}
