/*
 * Wraps a fragment or an activity as an ActivityLauncher that forwards each call unchanged, so
 * results return to the wrapped fragment's or activity's onActivityResult.
 */
package com.vk.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment

object ActivityLauncherFactory {

    @JvmStatic
    fun create(fragment: Fragment): ActivityLauncher = object : ActivityLauncher {
        // The context is read on each call, not when the launcher is created; requireContext
        // throws if the fragment is not attached at that moment.
        override fun getContext(): Context = fragment.requireContext()
        override fun startActivity(intent: Intent) = fragment.startActivity(intent)
        override fun startActivityForResult(intent: Intent, requestCode: Int) = fragment.startActivityForResult(intent, requestCode)
    }

    @JvmStatic
    fun create(activity: Activity): ActivityLauncher = object : ActivityLauncher {
        override fun getContext(): Context = activity
        override fun startActivity(intent: Intent) = activity.startActivity(intent)
        override fun startActivityForResult(intent: Intent, requestCode: Int) = activity.startActivityForResult(intent, requestCode)
    }
}
