/*
 * Reads total and available device memory once, in the constructor, as whole megabytes. A missing
 * activity manager leaves the MemoryInfo unfilled.
 */
package ru.pelraro.voip2;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device memory in megabytes at the time it is made, as the OS monitor reports it with memory
 * warnings; both stay 0 when the activity manager cannot be had.
 */
class MemInfo {
    final int totalMemMB;
    final int availMemMB;

    MemInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        // Integer division truncates: 3,221,225,472 bytes gives 3072, and anything under 1 MiB
        // gives 0.
        totalMemMB = (int) (info.totalMem / (1024 * 1024));
        availMemMB = (int) (info.availMem / (1024 * 1024));
    }
}
