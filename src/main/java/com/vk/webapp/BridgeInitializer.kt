/*
 * Turns JavaScript on in the view's settings, each time a WebView is set on the bridge.
 */
package com.vk.webapp

import android.annotation.SuppressLint
import android.webkit.WebView

/** Readies a WebView to take the events of [bridge]: they reach the page as javascript: URLs, which need JavaScript on. */
class BridgeInitializer(private val bridge: AndroidBridge) : (WebView) -> Unit {

    @SuppressLint("SetJavaScriptEnabled")
    override fun invoke(view: WebView) {
        view.settings.javaScriptEnabled = true
    }
}
