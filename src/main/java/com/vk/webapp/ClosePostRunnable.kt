/*
 * Finds the activity from the WebView's context and finishes it; with no WebView, or when the
 * lookup gives null, nothing happens.
 */
package com.vk.webapp

import android.app.Activity
import com.vk.core.util.ContextExt
import org.json.JSONObject

/** Closes the web app the bridge serves (VKWebAppClose): the activity that shows its WebView finishes. */
class ClosePostRunnable(private val bridge: AndroidBridge, private val config: JSONObject) : Runnable {

    override fun run() {
        val activity: Activity = bridge.getWebView()?.let { ContextExt.toActivity(it.context) } ?: return
        activity.finish()
    }
}
