/*
 * Screens form a stack linked through parent and child, all sharing one activity and container.
 * show attaches the view and resumes. openScreen pauses this screen and shows the new one above
 * it. finish pauses, removes the view, destroys, and resumes the parent.
 */
package com.vk.core.simplescreen

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A screen drawn over a container of an activity, without a fragment: its view is made by createView when it is
 * shown. A screen that another opens (openScreen) lies over it, and the one below pauses until it finishes; back
 * goes to the top screen (dispatchBackPressed).
 */
abstract class BaseScreen {
    private var activity: Activity? = null
    private var container: ViewGroup? = null
    private var view: View? = null
    private var parent: BaseScreen? = null
    private var child: BaseScreen? = null
    private var resumed = false
    private var destroyed = false

    abstract fun createView(inflater: LayoutInflater): View

    /**
     * The resumed and destroyed flags are set only in these base methods, so an override must call
     * super or finish and dispatchBackPressed read stale flags.
     */
    open fun onResume() {
        resumed = true
    }

    open fun onPause() {
        resumed = false
    }

    open fun onDestroy() {
        destroyed = true
    }

    open fun onTopInsetChanged(topInset: Int) {}

    /** True when the screen took the press; by default it closes. */
    open fun onBackPressed(): Boolean {
        finish()
        return true
    }

    fun getActivity(): Activity? = activity

    fun getContext(): Context? = activity

    fun isResumed() = resumed

    fun isDestroyed() = destroyed

    fun show(activity: Activity, container: ViewGroup) {
        this.activity = activity
        this.container = container
        val v = createView(LayoutInflater.from(activity))
        view = v
        container.addView(v, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        onTopInsetChanged(0)
        onResume()
    }

    /**
     * Only valid after show, which sets the activity and container reused here.
     */
    fun openScreen(screen: BaseScreen) {
        child = screen
        screen.parent = this
        onPause()
        screen.show(activity!!, container!!)
    }

    open fun finish() {
        // The destroyed flag makes a second finish do nothing, so the parent is resumed only once.
        if (destroyed) return
        if (resumed) onPause()
        container?.removeView(view)
        onDestroy()
        parent?.let {
            it.child = null
            it.onResume()
        }
    }

    /**
     * The press goes to the topmost screen. For example, when A has opened B, B gets it, finishes
     * by default, and A resumes. A destroyed screen returns false.
     */
    fun dispatchBackPressed(): Boolean = if (destroyed) false else child?.dispatchBackPressed() ?: onBackPressed()
}
