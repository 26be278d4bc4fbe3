/*
 * Describes a screen as a fragment class plus arguments and turns it into an Intent for the host
 * activity. The host reads the fragment's name and arguments back under the same keys. open,
 * startForResult and fragment are three ways to show the screen: a plain start, a start for a
 * result, or a fragment instance for a host that adds it itself.
 */
package com.vk.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.vk.core.util.ContextExt

/**
 * Opens a screen: the fragment [fragmentClass] with [args], hosted by [NavigatorActivity].
 * Subclasses put their screen's arguments into [args].
 */
open class Navigator @JvmOverloads constructor(
        val fragmentClass: Class<out Fragment>,
        @JvmField val args: Bundle = Bundle()
) {

    /** The activity that hosts the screen. */
    var activityClass: Class<out Activity> = NavigatorActivity::class.java

    /** The window options of the screen's host (theme, size...), as a builder puts them. */
    open class NavigatorBuilder {
        /**
         * Filled by the builder methods, each of which returns the builder for chaining.
         */
        @JvmField val options = Bundle()

        fun theme(theme: Int) = apply { options.putInt(NavigatorActivity.KEY_THEME, theme) }

        fun fullscreen(fullscreen: Boolean) = apply { options.putBoolean("fullscreen", fullscreen) }
    }

    open fun createIntent(context: Context): Intent = Intent(context, activityClass)
            .putExtra(NavigatorActivity.KEY_FRAGMENT, fragmentClass.name)
            .putExtra(NavigatorKeys.ARGUMENTS, args)

    /** Starts the screen; false when there is no context to start it from. */
    open fun open(context: Context?): Boolean {
        if (context == null) return false
        val intent = createIntent(context)
        // When no activity is found behind the context, startActivity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (ContextExt.toActivity(context) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    fun startForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(createIntent(activity), requestCode)
    }

    fun startForResult(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(createIntent(fragment.requireContext()), requestCode)
    }

    /** The screen's fragment with its arguments, for a host that shows it itself. */
    fun fragment(): Fragment = fragmentClass.newInstance().also { it.arguments = Bundle(args) }
}
