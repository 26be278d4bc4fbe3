/*
 * Keeps only a weak reference to the WebView, so the bridge does not keep it alive; once it is
 * collected, events are dropped. setInitializer must come before setWebView for the view to be
 * readied.
 */
package com.vk.webapp

import android.webkit.WebView
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The object a web app's JavaScript sees as "AndroidBridge": the page calls its methods, and events go back to
 * the page as a "VKWebAppEvent" DOM event whose detail is the event ({"type", "data"}).
 */
open class AndroidBridge {

    private var webView = WeakReference<WebView>(null)
    private var initializer: BridgeInitializer? = null

    fun setInitializer(initializer: BridgeInitializer) {
        this.initializer = initializer
    }

    /** The WebView the events go to; the initializer readies it. */
    fun setWebView(view: WebView?) {
        webView = WeakReference<WebView>(view)
        // A null view clears the reference and skips the initializer.
        if (view != null) initializer?.invoke(view)
    }

    fun getWebView(): WebView? = webView.get()

    /** Hands [event] to the page on the WebView's thread; without a WebView it is dropped. */
    fun dispatchEvent(event: JSONObject) {
        val view = getWebView() ?: return
        val script = "javascript:window.dispatchEvent(new CustomEvent('VKWebAppEvent', {detail: $event}));"
        // loadUrl is posted to the view's thread, so dispatchEvent can be called from any thread.
        view.post { view.loadUrl(script) }
    }

    /** An event of [type] with [data], as VkUiFragment.buildEvent makes it. */
    fun sendEvent(type: String, data: JSONObject) {
        // Wraps the pair, so type X with empty data sends {"type":"X","data":{}}.
        dispatchEvent(JSONObject().put("type", type).put("data", data))
    }
}
