/*
 * Builds the dialog bar in code as a vertical stack of spinner, text, error and buttons, of which
 * show keeps one state visible. The owner pushes state through showLoading, showError and showBar,
 * and taps come back through DialogBarVcCallback. The callback and span listener are read only at
 * tap time, so they may be set after a bar is shown. The two progress popups share one helper that
 * destroy dismisses.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_bar

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.vk.core.util.ToastUtils
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.ui.components.viewcontrollers.popup.DelegateConversationBar
import com.vk.im.ui.components.viewcontrollers.popup.PopupScheduler
import com.vk.im.ui.views.span.OnSpanClickListener
import com.vk.im.ui.views.span.OnSpanLongPressListener
import com.vk.im.ui.views.span.SpanPressableTextView

/**
 * The dialog's bar: its text (links pressable), one button a bar button (callback data or link) and a hide
 * button; a spinner while it loads, the error's text when it fails. Hide and callback progress are popups that
 * cancel the request when closed.
 */
class DialogBarVc(inflater: LayoutInflater, container: ViewGroup) {

    private val context = container.context
    val view: LinearLayout = LinearLayout(context)
    private val progress = ProgressBar(context)
    private val textView = SpanPressableTextView(context)
    private val errorView = TextView(context)
    private val buttons = LinearLayout(context)
    /**
     * One popup helper serves both progress popups, and destroy dismisses them all.
     */
    private val popups = DelegateConversationBar(context, PopupScheduler())
    private var callback: DialogBarVcCallback? = null
    private var spanClickListener: OnSpanClickListener? = null

    init {
        view.orientation = LinearLayout.VERTICAL
        view.addView(progress)
        view.addView(textView)
        view.addView(errorView)
        view.addView(buttons)
        // Starts with every part hidden until a state is shown.
        show(null)
    }

    fun setCallback(callback: DialogBarVcCallback?) {
        this.callback = callback
    }

    fun setOnSpanClickListener(listener: OnSpanClickListener?) {
        spanClickListener = listener
    }

    fun setOnSpanLongPressListener(listener: OnSpanLongPressListener?) {
        textView.onSpanLongPressListener = listener
    }

    fun showLoading() = show(progress)

    fun showError(error: Throwable) {
        // Falls back to the class name when there is no message, for example "IOException".
        errorView.text = error.message ?: error.javaClass.simpleName
        show(errorView)
    }

    fun showBar(bar: ConversationBar) {
        val text = SpannableString(bar.text)
        // Only web addresses become links; the rest of the text stays plain.
        Linkify.addLinks(text, Linkify.WEB_URLS)
        // each link's tap goes to the span click listener
        text.getSpans(0, text.length, URLSpan::class.java).forEach { url ->
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    spanClickListener?.onSpanClick(widget, url)
                }
            }, text.getSpanStart(url), text.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The URLSpan is removed once its replacement is set, so only the ClickableSpan reacts
            // to a tap, while the removed url is still what the listener receives.
            text.removeSpan(url)
        }
        textView.text = text
        // Cleared first, so a repeated showBar does not pile up buttons.
        buttons.removeAllViews()
        bar.buttons.forEach { b ->
            buttons.addView(Button(context).apply {
                this.text = b.text
                setOnClickListener {
                    when {
                        // callbackData takes precedence over link, and a button with neither does
                        // nothing.
                        b.callbackData != null -> callback?.onInvokeCallback(b.callbackData!!)
                        b.link != null -> callback?.onLinkClick(b.link!!)
                    }
                }
            })
        }
        if (bar.canHide) {
            buttons.addView(Button(context).apply {
                // The hide button carries the platform's cancel string as its label.
                setText(android.R.string.cancel)
                setOnClickListener { callback?.onHideBar() }
            })
        }
        show(textView)
    }

    fun showInvokeCallbackProgress() {
        // Shown only when not already up, so repeated calls do not stack popups; closing it calls
        // onInvokeCallbackCancel.
        if (!popups.isCallbackShown()) popups.scheduleCallbackProgress({ callback?.onInvokeCallbackCancel() }, false)
    }

    fun hideInvokeCallbackProgress() = popups.dismissCallbackProgress()

    fun showHideBarProgress() {
        // Same guard as the callback progress; closing this one calls onHideBarCancel.
        if (!popups.isHideShown()) popups.scheduleHideProgress({ callback?.onHideBarCancel() }, false)
    }

    fun hideHideBarProgress() = popups.dismissHideProgress()

    fun showActionError(error: Throwable) {
        // Action failures go to a toast and leave the bar's shown state as it was.
        ToastUtils.showToast(error.message ?: error.javaClass.simpleName)
    }

    fun destroy() {
        popups.dismissAll()
    }

    private fun show(part: View?) {
        // At most one part is visible, none for null; the rest are GONE and take no space.
        progress.visibility = if (part === progress) View.VISIBLE else View.GONE
        errorView.visibility = if (part === errorView) View.VISIBLE else View.GONE
        textView.visibility = if (part === textView) View.VISIBLE else View.GONE
        // The buttons belong to the bar's text, so they show and hide with it.
        buttons.visibility = textView.visibility
    }
}
