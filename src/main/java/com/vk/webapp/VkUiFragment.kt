/*
 * Hosts a web app in a WebView and links its JavaScript to native features through a bridge
 * registered as "AndroidBridge". The view override d builds and configures the WebView.
 * onViewCreated then creates the commands controller and calls onInit. When the page calls
 * VKWebAppInit, the toolbar is hidden, the theme config is pushed and aA is called. Page requests
 * arrive on bridge methods and are answered with JSON events built by buildEvent. Activity results
 * go first to every registered command, then to the access-token, file and legacy chooser handlers
 * by request code; each handler answers its stored callbacks and then clears them.
 */
package com.vk.webapp

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import com.vk.analytics.eventtracking.VkTracker
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.common.links.LinkProcessor
import com.vk.core.extensions.tint
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.core.view.AppBarShadowView
import com.vk.navigation.Navigator
import com.vk.webapp.commands.VkUiBaseCommand
import com.vk.webapp.commands.VkUiCommandsController
import com.vk.webapp.helpers.VkAppsErrors
import com.vk.webapp.helpers.VkUiNavigator
import com.vk.webapp.helpers.WebAppApiHelper
import com.dalsaza.lite.R
import com.dalsaza.lite.VKAlertDialog.AlertDialogBuilder
import com.dalsaza.lite.ViewUtils
import com.dalsaza.lite.toolbar.ToolbarHelper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.io.File
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.HashMap

import me.grishka.appkit.fragments.LoaderFragment

import org.json.JSONException
import org.json.JSONObject

/**
 * Open so that subclasses can override the bridge, the toolbar hooks, the text-size choice and the
 * URL handling.
 */
open class VkUiFragment :
    LoaderFragment(),
    Themable {
    /**
     * An inner-class instance, so it reads and changes this fragment's state; each fragment gets
     * its own bridge.
     */
    private val bridge: AndroidBridge = UiFragmentAndroidBridge()
    /**
     * Assigned in d before the WebView is created, so it is set even when WebView construction
     * fails.
     */
    lateinit var container: ViewGroup
    /**
     * Read from the "key_url" argument in b and replaceable through setUrl; aq loads it unless the
     * fragment is in error state.
     */
    private var url: String? = null
    /**
     * Stays null when WebView construction fails in d, and is set back to null by A_, which is why
     * every use goes through ?.
     */
    var webView: WebView? = null
        private set
    var commandsController: VkUiCommandsController? = null
        private set
    var navigator: VkUiNavigator? = null
        private set
    /**
     * Used twice: as the fallback result for request 11 when no intent came back, and as the first
     * candidate in getPendingImageUri for request 9999.
     */
    private var cameraUri: Uri? = null

    private var pendingUri: Uri? = null

    /**
     * Set by showError. While true, VKWebAppInit and VKWebAppClose do nothing, ax is skipped in
     * onViewCreated and aq reloads instead of loading url.
     */
    private var hasError = false
    private var fixedTextSize = false
    /**
     * When false, onPaused leaves the WebView running.
     */
    private var pauseOnStop = true

    /**
     * Answered and cleared by handleFileResult; the legacy pair below is answered in the 9999
     * branch of onActivityResult.
     */
    private var filePathsCallback: ValueCallback<Array<Uri>>? = null
    private var fileUriCallback: ValueCallback<Uri>? = null

    private var legacyFileUriCallback: ValueCallback<Uri>? = null
    private var legacyFilePathsCallback: ValueCallback<Array<Uri>>? = null

    protected val disposables = CompositeDisposable()

    private val chromeClient = ChromeClient(this)
    private val webViewClient = WebClient(this)

    /**
     * fixedTextSize is private and only ever false here, so the zoom pinning in setupWebView takes
     * effect only when a subclass overrides this.
     */
    protected open val isFixedTextSize: Boolean
        get() = fixedTextSize

    /**
     * Comparing with == true turns a missing or non-Boolean argument into false;
     * Builder.markInternal stores the true value.
     */
    protected open fun needsInternalUrlProcessing(): Boolean =
        arguments?.get("needToProcessInternalUrl") == true

    /**
     * Reads hasError and clears it before acting, so a retry starts clean. After an error it
     * reloads the current page; otherwise it loads url.
     */
    override fun aq() {
        val hasError = this.hasError
        this.hasError = false
        if (hasError) {
            webView?.reload()
        } else {
            webView?.loadUrl(url)
        }
    }

    // Bridge exposed to the page's JavaScript as "AndroidBridge"
    protected open val bridgeAccess: AndroidBridge
        get() = bridge

    /**
     * Shows the toolbar so the error state has a visible bar, passes a to a() an exception
     * carrying err_text, then sets hasError.
     */
    open fun showError() {
        showToolbar()
        a(VKApiExecutionException(0, "stub_method", true, getString(R.string.err_text)))
        hasError = true
    }

    /**
     * Runs from onViewCreated after commandsController exists and before ax may be called.
     */
    protected open fun onInit() {

    }

    override fun b(savedInstanceState: Bundle?) {
        super.b(savedInstanceState)
        // The !! throws if the fragment was created without arguments; Builder always supplies
        // them.
        url = arguments!!.getString("key_url")
    }

    /**
     * When markInternal was set, hands the link to LinkProcessor and returns true; otherwise
     * returns false and does nothing.
     */
    protected open fun processUrl(url: String): Boolean {
        return if (needsInternalUrlProcessing()) {
            LinkProcessor.processLink(activity!!, url)
            true
        } else false
    }

    override fun d(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View? {
        this.container = FrameLayout(activity)
        // If creating the WebView throws, the exception is logged, showError is posted for 200 ms
        // later and a bare View is returned. webView then stays null, so every later WebView call
        // becomes a no-op.
        try {
            this.webView = WebView(activity)
        } catch (err: Exception) {
            VkTracker.logException(err)
            ViewUtils.postDelayed(Runnable { showError() }, 200L)
            return View(activity)
        }
        webView?.id = R.id.vhtml_fragment
        setupWebView()
        this.container.addView(webView)
        return this.container
    }

    fun setUrl(url: String?) {
        this.url = url
    }

    private fun getPendingImageUri(): Uri? {
        return when {
            // File.length returns 0 for a missing file, so a URI counts only when its file exists
            // and is non-empty. For example, an empty camera file falls through to pendingUri.
            cameraUri?.run { File(path).length() > 0L } == true -> cameraUri
            pendingUri?.run { File(path).length() > 0L } == true -> pendingUri
            else -> null
        }
    }

    private fun showToolbar() {
        toolbar?.visibility = View.VISIBLE
    }

    protected open fun hideToolbar() {
        toolbar?.visibility = View.GONE
    }

    open fun applyToolbarStyle() {
        ToolbarHelper.setupToolbar(this)
    }

    /**
     * The bridge receives the WebView before it is registered with JavaScript. JavaScript, DOM
     * storage, the app cache in CACHE_DIR and file access are all enabled.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun setupWebView() {
        webView?.setWebViewClient(webViewClient)
        webView?.setWebChromeClient(chromeClient)
        bridgeAccess.setWebView(webView)
        webView?.addJavascriptInterface(bridgeAccess, "AndroidBridge")
        webView?.overScrollMode = View.OVER_SCROLL_NEVER
        val settings = webView?.settings
        settings?.apply {
            setAppCacheEnabled(true)
            setAppCachePath(CACHE_DIR.absolutePath)
            setDomStorageEnabled(true)
            cacheMode = WebSettings.LOAD_DEFAULT
            allowFileAccess = true
            javaScriptEnabled = true
            if (isFixedTextSize) {
                textZoom = 100
                defaultFontSize = 16
            }
        }
    }

    /**
     * URLEncoder does form encoding, which turns spaces into "+". Those are rewritten to "%20",
     * while a literal "+" has already become "%2B". For example, "a b+c" gives "a%20b%2Bc".
     */
    protected fun encodeParam(str: String): String {
        return URLEncoder.encode(str, "utf-8").replace("+", "%20")
    }

    /**
     * Each entry of "params" becomes "&key=value"; only the value is encoded. For example,
     * {"params":{"user_ids":"1,2"}} gives "&user_ids=1%2C2". A missing "params" gives "". An entry
     * whose read throws JSONException is skipped.
     */
    protected fun buildQueryParams(json: JSONObject): String {
        var result = ""
        json.optJSONObject("params")?.let {
            for (key in it.keys()) {
                try {
                    val value = encodeParam(it.get(key).toString())
                    result += "&$key=$value"
                } catch (err: JSONException) {
                }
            }
        }
        return result
    }

    private fun callApi(method: String, params: String, request_id: String) {
        // The query string is parsed through a dummy URI to read its parameters
        val uriParams = Uri.parse("vk://method/${params.replaceFirst("&", "?")}")
        val paramNames = uriParams.queryParameterNames
        val paramsMap = HashMap<String, String>()
        paramNames.forEach {
            paramsMap[it] = uriParams.getQueryParameter(it)
        }
        disposables.add(
            WebAppApiHelper.callMethod(method, paramsMap)
                .subscribe(
                Consumer { response -> bridgeAccess.dispatchEvent(buildApiResult(response, request_id)) },
                Consumer { e ->
                    bridgeAccess.sendEvent("VKWebAppCallAPIMethodFailed", VkAppsErrors.fromThrowable(e, request_id))
                }
            )
        )
    }

    /**
     * Copies only the "response" field of the server JSON and adds request_id only when it is
     * non-blank. The result is wrapped as {"type":"VKWebAppCallAPIMethodResult","data":{...}}.
     */
    private fun buildApiResult(response: String, request_id: String?): JSONObject {
        val params = JSONObject()
        params.put("response", JSONObject(response).opt("response"))
        if (!request_id.isNullOrBlank()) {
            params.put("request_id", request_id)
        }
        return buildEvent("VKWebAppCallAPIMethodResult", params)
    }

    /**
     * Actions 0, 1 and 2 become the positive, negative and neutral buttons, and any further
     * actions are ignored. Entries must be JSON objects. Each listener gets that button's
     * "handler" object, which may be null.
     */
    private fun showAlertDialog(config: JSONObject) {
        val prompt = AlertDialogBuilder(activity)
        prompt.setTitle(config.optString("title"))
        prompt.setMessage(config.optString("message"))
        config.optJSONArray("actions")?.let {
            it.opt(0)?.let { btn ->
                btn as JSONObject
                prompt.setPositiveButton(btn.optString("title"), PositiveClickListener(btn.optJSONObject("handler"), this, prompt))
            }
            it.opt(1)?.let { btn ->
                btn as JSONObject
                prompt.setNegativeButton(btn.optString("title"), NegativeClickListener(btn.optJSONObject("handler"), this, prompt))
            }
            it.opt(2)?.let { btn ->
                btn as JSONObject
                prompt.setNeutralButton(btn.optString("title"), NeutralClickListener(btn.optJSONObject("handler"), this, prompt))
            }
        }
        prompt.show()
    }

    private fun showActionSheetDialog(config: JSONObject) {
        val actionSheet = AlertDialogBuilder(activity)
        actionSheet.setTitle(config.optString("title"))
        // Without "actions" the sheet is never shown.
        val actionsJson = config.optJSONArray("actions") ?: return
        val titles = Array(actionsJson.length()) { i -> (actionsJson.get(i) as JSONObject).optString("title") }

        // Sends the tapped item's handler object to the page unchanged, then cancels the dialog.
        actionSheet.setItems(titles) { dialog, which ->
            (actionsJson.get(which) as JSONObject).optJSONObject("handler")?.let {
                bridgeAccess.dispatchEvent(it)
            }
            dialog.cancel()
        }
        actionSheet.show()
    }

    /**
     * Success needs both RESULT_OK and an intent. Otherwise the "error" extra, defaulting to
     * "unknown_error", is reported and the fragment enters error state.
     */
    private fun handleAccessTokenResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            val accessToken =
                data.getStringExtra("access_token")
            val result = JSONObject()
            result.put("access_token", accessToken)
            bridgeAccess.sendEvent("VKWebAppAccessTokenReceived", result)
        } else {
            val error = data?.extras?.getString("error", "unknown_error") ?: "unknown_error"
            val result = JSONObject()
            result.put("error_description", error)
            bridgeAccess.sendEvent("VKWebAppAccessTokenFailed", result)
            showError()
        }
    }

    private fun handleFileResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // With no intent, the cameraUri prepared earlier is the result. If an intent arrives
            // but carries no data, the result is null.
            val result = if (data == null) cameraUri else data.data
            filePathsCallback?.onReceiveValue(if (result != null) arrayOf(result) else null)
            fileUriCallback?.onReceiveValue(result)
        } else {
            filePathsCallback?.onReceiveValue(null)
            fileUriCallback?.onReceiveValue(null)
        }
        // Both callbacks are cleared even when unset, so a result is delivered at most once.
        filePathsCallback = null
        fileUriCallback = null
    }

    /**
     * The WebView is detached from its parent before it is destroyed. Clearing commandsController
     * stops onActivityResult from forwarding to commands.
     */
    override fun A_() {
        (webView?.parent as? ViewGroup)?.removeView(webView)
        webView?.destroy()
        webView = null
        disposables.clear()
        commandsController = null
        super.A_()
    }

    /**
     * The !! throws if called while detached from an activity.
     */
    override fun isNotTaskRoot(): Boolean = !activity!!.isTaskRoot

    override fun onResumed() {
        super.onResumed()
        webView?.onResume()
    }

    /**
     * Pauses the WebView before super, mirroring onResumed, which resumes it after super.
     */
    override fun onPaused() {
        if (pauseOnStop)
            webView?.onPause()
        super.onPaused()
    }

    open fun onAttachHook() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every command sees every result, whatever its request code, before the fragment's own
        // handling. Stored commands must be VkUiBaseCommand.
        commandsController?.getCommands()?.let {
            for (i in 0 until it.size())
                (it.valueAt(i) as VkUiBaseCommand).onActivityResult(requestCode, resultCode, data)
        }
        when (requestCode) {
            10 -> handleAccessTokenResult(resultCode, data)
            11 -> handleFileResult(resultCode, data)
        }

        // A returned data string wins; otherwise the non-empty file from getPendingImageUri is
        // used. Both stored URIs are then cleared so the next chooser starts fresh.
        if (requestCode == 9999) {
            val result =
                if (resultCode == Activity.RESULT_OK) {
                    if (data?.dataString != null) Uri.parse(data.dataString) else getPendingImageUri()
                } else null
            if (result != null) {
                legacyFilePathsCallback?.onReceiveValue(arrayOf(result))
                legacyFileUriCallback?.onReceiveValue(result)
            } else {
                legacyFilePathsCallback?.onReceiveValue(null)
                legacyFileUriCallback?.onReceiveValue(null)
            }
            legacyFileUriCallback = null
            legacyFilePathsCallback = null
            cameraUri = null
            pendingUri = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout listener holds the views only weakly. The shadow shows while the toolbar is
        // partly above the top: with height 56, y=-20 shows it, while y=-56 and y=0 hide it.
        val pToolbar = WeakReference(toolbar)
        val pAppBarShadowView = WeakReference<AppBarShadowView>(view.findViewById(R.id.shadow))
        toolbar?.viewTreeObserver?.addOnGlobalLayoutListener {
            val hasScrolled = pToolbar.get()?.let {
                it.y < 0f && it.y + it.height > 0f
            } ?: false
            pAppBarShadowView.get()?.setShadowVisible(2, hasScrolled, false)
        }
        toolbar.overflowIcon?.let {
            // mutate keeps the tint from changing other users of the same icon drawable.
            val drawable = DrawableCompat.wrap(it.mutate())
            drawable.tint(ContextCompat.getColor(activity!!, R.color.white_50))
        }
        hideToolbar()
        // The cast throws if a subclass's bridgeAccess is not a UiFragmentAndroidBridge.
        commandsController = VkUiCommandsController(this, disposables, bridgeAccess as UiFragmentAndroidBridge)
        onInit()
        if (!aX && !hasError) {
            ax()
        }
        // aZ is false only on tablets below Lollipop.
        aZ = !(Screen.isTablet(view.context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
    }

    /**
     * Steps back through WebView history first. It returns false when there is no history or no
     * WebView, leaving the back press to the caller.
     */
    override fun onBackPressed(): Boolean {
        return webView?.let {
            if (it.canGoBack()) {
                it.goBack()
                true
            } else false
        } ?: false
    }

    /**
     * The scheme follows the app theme at call time; VKWebAppInit sends this once the page is
     * ready.
     */
    open fun sendConfigUpdate() {
        val config = JSONObject()
        config.put("scheme", if (VKThemeHelper.isLightTheme()) "client_light" else "client_dark")
        config.put("app", "vkclient")
        bridgeAccess.sendEvent("VKWebAppUpdateConfig", config)
    }

    protected fun setPauseOnStop(flag: Boolean) {
        pauseOnStop = flag
    }

    private fun notifyWebViewReady() {
        aA()
    }

    open inner class UiFragmentAndroidBridge : AndroidBridge() {

        init {
            setInitializer(BridgeInitializer(this))
        }

        /**
         * The data argument is ignored, and nothing happens while in error state.
         */
        @JavascriptInterface
        fun VKWebAppInit(data: String) {
            getWebView()?.post {
                if (!hasError) {
                    hideToolbar()
                    sendConfigUpdate()
                    notifyWebViewReady()
                }
            }
        }

        @JavascriptInterface
        fun VKWebAppAlert(data: String) {
            getWebView()?.post {
                // Malformed JSON is dropped silently, and styles other than "alert" and
                // "actionSheet" are ignored.
                val config = try {
                    JSONObject(data)
                } catch (err: JSONException) {
                    return@post
                }
                when (config.optString("style")) {
                    "alert" -> showAlertDialog(config)
                    "actionSheet" -> showActionSheetDialog(config)
                }
            }
        }

        /**
         * For example, {"method":"users.get","params":{"user_ids":"1"},"request_id":"7"} leads to
         * callApi("users.get","&user_ids=1","7"). A missing method is reported with the
         * request_id. On a parse failure there is no id to report.
         */
        @JavascriptInterface
        open fun VKWebAppCallAPIMethod(data: String) {
            try {
                val call = JSONObject(data)
                val request_id = call.optString("request_id")
                if (!call.has("method")) {
                    sendEvent("VKWebAppCallAPIMethodFailed", VkAppsErrors.Client.MISSING_PARAMS.toJson(request_id))
                    return
                }
                val method = call.optString("method")
                callApi(method, buildQueryParams(call), request_id)
            } catch (err: JSONException) {
                sendEvent("VKWebAppCallAPIMethodFailed", VkAppsErrors.Client.INVALID_PARAMS.toJson())
            }
        }

        @JavascriptInterface
        open fun VKWebAppViewUpdateNavigationState(data: String) {
            val info = JSONObject(data)
            navigator?.updateNavigationState(info.optBoolean("can_back"), info.optBoolean("can_forward"))
        }

        /**
         * Shows a toast when "text" is non-empty, then runs ClosePostRunnable on the UI thread.
         */
        @JavascriptInterface
        open fun VKWebAppClose(data: String) {
            if (hasError) return
            val config = JSONObject(data)
            val status = config.optString("text")

            if (!status.isNullOrEmpty())
                ToastUtils.showToast(status)
            ViewUtils.runOnUiThread(ClosePostRunnable(this, config))
        }

        /**
         * Does nothing before onViewCreated or after A_, when commandsController is null.
         */
        @JavascriptInterface
        open fun VKWebAppFriendsSearch(data: String) {
            commandsController?.getCommand(VkUiCommandsController.Commands.FRIENDS_SEARCH)?.execute(data)
        }
    }

    /** Opens the web app at [url]; markInternal: the app's own links in it open in the app. */
    class Builder(url: String) : Navigator(VkUiFragment::class.java) {
        init {
            // Read back by b when the fragment is created.
            args.putString("key_url", url)
        }

        fun markInternal() = apply { args.putBoolean("needToProcessInternalUrl", true) }
    }

    companion object {
        private val TAG: String = javaClass.simpleName
        /**
         * Lives on external storage and serves as the WebView app cache path.
         */
        private val CACHE_DIR = File(Environment.getExternalStorageDirectory(), ".vkontakte/cache/html")

        fun getTag(): String = TAG

        /**
         * For example, buildEvent("X", {"a":1}) gives {"type":"X","data":{"a":1}}.
         */
        fun buildEvent(type: String, data: JSONObject): JSONObject = JSONObject().apply {
            put("type", type)
            put("data", data)
        }
    }

    // Getters/Setters
    fun getLegacyFilePathsCallback() = legacyFilePathsCallback
    fun getLegacyFileUriCallback() = legacyFileUriCallback
    fun getFilePathsCallback() = filePathsCallback
    fun getFileUriCallback() = fileUriCallback
    fun getCameraUri() = cameraUri
    /**
     * Setting a callback replaces any unanswered one without invoking it; the 9999 branch of
     * onActivityResult answers it and clears it.
     */
    fun setLegacyFilePathsCallback(filePathsCallback: ValueCallback<Array<Uri>>?) {
        this.legacyFilePathsCallback = filePathsCallback
    }

    fun setLegacyFileUriCallback(fileUriCallback: ValueCallback<Uri>?) {
        this.legacyFileUriCallback = fileUriCallback
    }

    fun setCameraUri(cameraUri: Uri?) {
        this.cameraUri = cameraUri
    }

    /**
     * Read only by getPendingImageUri, after a non-empty cameraUri, when request 9999 brings no
     * data string.
     */
    fun setPendingUri(pendingUri: Uri?) {
        this.pendingUri = pendingUri
    }

    /**
     * Answered and cleared by handleFileResult for request 11.
     */
    fun setFilePathsCallback(filePathsCallback: ValueCallback<Array<Uri>>?) {
        this.filePathsCallback = filePathsCallback
    }

    fun setFileUriCallback(fileUriCallback: ValueCallback<Uri>?) {
        this.fileUriCallback = fileUriCallback
    }
}
