/*
 * Runs JavaScript with evaluateJavascript on KitKat and later, and falls back to a javascript: URL
 * on older versions or when that call throws.
 */
package com.vk.core.extensions

import android.os.Build
import android.webkit.WebView

fun WebView.evaluateScript(js: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        try {
            evaluateJavascript(js, null)
        } catch (t: Exception) {
            loadUrl("javascript:$js")
        }
    } else {
        loadUrl("javascript:$js")
    }
}
