/*
 * Holds view and stream helpers, plus a counter that keeps the activity's orientation locked while
 * lock calls outnumber unlock calls.
 */
package com.vk.attachpicker.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewTreeObserver
import java.io.Closeable

object Utils {
    /** Runs [runnable] after [view]'s next layout. */
    @JvmStatic
    fun runOnLayout(view: View, runnable: Runnable) {
        // The listener removes itself before running, so runnable runs once. requestLayout makes
        // sure a layout pass follows.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                runnable.run()
            }
        })
        view.requestLayout()
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            // Any Exception from close is swallowed, and a null closeable does nothing.
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}

/** Keeps the screen's orientation while an animation runs; locks nest, the last unlock frees it. */
class OrientationLocker {
    private var locks = 0

    fun lock(activity: Activity?) {
        // Only the first lock changes the orientation, and a null activity is not counted. E.g.
        // after lock, lock, unlock the screen stays locked; the second unlock frees it.
        if (activity != null && locks++ == 0) activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }

    fun unlock(activity: Activity?) {
        // The locks > 0 check stops an extra unlock from taking the count below 0.
        if (activity != null && locks > 0 && --locks == 0) activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
