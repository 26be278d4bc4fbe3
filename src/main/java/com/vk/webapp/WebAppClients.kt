/*
 * Connects the web app's WebView events to the hosting fragment. File choice goes out through the
 * fragment's activity results, main frame load errors show its error, and alert buttons send their
 * handler event back through the commands controller's bridge.
 */
package com.vk.webapp

import android.content.DialogInterface
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dalsaza.lite.VKAlertDialog
import org.json.JSONObject

/** A web app's file choice: the system's chooser, its answer going back through the fragment (request 11). */
class ChromeClient(private val fragment: VkUiFragment) : WebChromeClient() {
    override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
        fragment.setFilePathsCallback(callback)
        fragment.startActivityForResult(params.createIntent(), 11)
        // Returning true tells the WebView that the callback will be answered, so the fragment
        // must call it later.
        return true
    }
}

/** A web app's page that fails to load shows the fragment's error. */
class WebClient(private val fragment: VkUiFragment) : WebViewClient() {
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Errors of subresources, such as an image, are ignored.
        if (request.isForMainFrame) fragment.showError()
    }
}

/** A button of a web app's alert: its handler event, if any, goes back to the app. */
open class AlertClickListener(private val handler: JSONObject?, private val fragment: VkUiFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // A null handler, controller or bridge sends nothing.
        handler?.let { fragment.commandsController?.bridge?.dispatchEvent(it) }
    }
}

/**
 * Behaves exactly as its base listener, for the positive button.
 */
class PositiveClickListener(handler: JSONObject?, fragment: VkUiFragment, prompt: VKAlertDialog.AlertDialogBuilder) : AlertClickListener(handler, fragment)

class NegativeClickListener(handler: JSONObject?, fragment: VkUiFragment, prompt: VKAlertDialog.AlertDialogBuilder) : AlertClickListener(handler, fragment)

class NeutralClickListener(handler: JSONObject?, fragment: VkUiFragment, prompt: VKAlertDialog.AlertDialogBuilder) : AlertClickListener(handler, fragment)
