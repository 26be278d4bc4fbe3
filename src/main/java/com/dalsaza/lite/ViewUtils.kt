/*
 * Static helpers for Java and Kotlin callers around views and the main thread. One shared
 * main-looper Handler backs the post, remove and run-on-UI calls. The rest are null-tolerant
 * shortcuts for drawables, visibility, dialogs and toolbars.
 */
package com.dalsaza.lite

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.view.View

/** View helpers of the app: runnables on the main thread, drawables, visibility, dialogs. */
object ViewUtils {
    /**
     * Bound to the main looper, so posted runnables always run on the main thread, whichever
     * thread posts them.
     */
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMs: Long) {
        handler.postDelayed(runnable, delayMs)
    }

    @JvmStatic
    fun removeCallbacks(runnable: Runnable) {
        // Removes only pending posts of this same Runnable object made through this handler.
        handler.removeCallbacks(runnable)
    }

    /** Runs at once on the main thread, else posts it there. */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        // On the main thread it runs before returning; from other threads it runs later, after the
        // caller has moved on.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else handler.post(runnable)
    }

    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

    @JvmStatic
    fun setVisibility(view: View?, visibility: Int) {
        // Null views are ignored, and an unchanged value is not set again.
        if (view != null && view.visibility != visibility) view.visibility = visibility
    }

    @JvmStatic
    fun dismissDialog(dialog: Dialog?) {
        // Null dialogs and dialogs not showing are left alone.
        if (dialog != null && dialog.isShowing) dialog.dismiss()
    }

    /** The toolbar's navigation icon from a drawable resource. */
    @JvmStatic
    fun setNavigationIcon(toolbar: android.support.v7.widget.Toolbar, resId: Int) {
        toolbar.navigationIcon = getDrawable(toolbar.context, resId)
    }

    /** Fills the toolbar's menu anew from the fragment's onCreateOptionsMenu. */
    @JvmStatic
    fun setupToolbarMenu(fragment: android.support.v4.app.Fragment, toolbar: android.support.v7.widget.Toolbar?) {
        if (toolbar == null) return
        // Cleared first, so repeated calls do not add the fragment's items twice.
        toolbar.menu.clear()
        fragment.onCreateOptionsMenu(toolbar.menu, android.view.MenuInflater(toolbar.context))
    }
}
