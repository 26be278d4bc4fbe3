/*
 * Shows a given content view in a PopupWindow: on tablets as a floating box above an anchor,
 * otherwise as a full-width panel at the bottom of the root. A global layout listener on the root
 * measures how much of the window the soft keyboard covers and remembers it for later panel
 * heights. The listener hears of every show and dismissal.
 */
package com.vk.stickers.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.vk.core.util.Screen

/**
 * A panel shown in place of the soft keyboard at the foot of the root view: the sticker and emoji
 * keyboard, a bot's keyboard. Its height is the provider's when there is one, else (fitKeyboard)
 * the soft keyboard's last height, else a default. On tablets it floats over its anchor at
 * [width] x [height].
 */
class KeyboardPopup @JvmOverloads constructor(
        private val activity: Activity,
        private val root: View,
        private val content: View,
        private val fitKeyboard: Boolean = true,
        private val heightProvider: HeightProvider? = null) {

    interface HeightProvider {
        fun getHeight(): Int
    }

    interface KeyboardPopupListener {
        fun onShown(show: Boolean, popup: KeyboardPopup)
        fun onDismissed(popup: KeyboardPopup)
    }

    /**
     * Shared by every popup and exposed to Java as static fields, so a change resizes later tablet
     * shows of all popups.
     */
    companion object {
        /** Size of the floating popup on tablets. */
        @JvmField
        var width = Screen.dp(408)
        @JvmField
        var height = Screen.dp(320)
    }

    /**
     * Starts full width and 260 dp high; show sets the real size each time.
     */
    private val popup = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(260))
    private var listener: KeyboardPopupListener? = null
    private var anchor: View? = null
    private var anchorOffset = 0
    private var keyboardHeight = 0

    init {
        // Fires for every dismissal, whether it comes from dismiss() or from the PopupWindow
        // itself.
        popup.setOnDismissListener { listener?.onDismissed(this) }
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            root.getWindowVisibleDisplayFrame(frame)
            // The gap between the visible frame's bottom and the root view's height: a 1920-pixel
            // root with the frame ending at 1100 gives 820.
            val covered = root.rootView.height - frame.bottom
            // Gaps of 100 dp or less are ignored, and the last larger gap is kept even after the
            // keyboard closes.
            if (covered > Screen.dp(100)) {
                keyboardHeight = covered
            }
        }
    }

    fun setListener(listener: KeyboardPopupListener?) {
        this.listener = listener
    }

    fun setAnchor(anchor: View, offset: Int) {
        this.anchor = anchor
        anchorOffset = offset
    }

    fun isShowing() = popup.isShowing

    /**
     * With no provider, fitKeyboard true and 820 measured, the result is 820. Before any
     * measurement, or with fitKeyboard false, it is 260 dp.
     */
    private fun panelHeight(): Int = heightProvider?.getHeight()
            ?: if (fitKeyboard && keyboardHeight > 0) keyboardHeight else Screen.dp(260)

    fun show() {
        // Already shown, or the activity is finishing: nothing is shown and onShown is not called.
        if (popup.isShowing || activity.isFinishing) {
            return
        }
        val anchor = anchor
        if (Screen.isTablet(activity) && anchor != null) {
            popup.width = width
            popup.height = height
            // The negative y offset lifts the popup from showAsDropDown's default spot below the
            // anchor by its own height plus the anchor's, so it sits just above the anchor.
            popup.showAsDropDown(anchor, anchorOffset, -(height + anchor.height))
        } else {
            popup.width = ViewGroup.LayoutParams.MATCH_PARENT
            popup.height = panelHeight()
            popup.showAtLocation(root, Gravity.BOTTOM, 0, 0)
        }
        listener?.onShown(true, this)
    }

    /** Shows the panel for this input view, on a background of this colour. */
    fun show(inputView: View, backgroundColor: Int) {
        // The background is set on the content view itself, so it stays for later shows too.
        content.setBackgroundColor(backgroundColor)
        // Offset 0 lines the floating popup up with the input view's left edge.
        setAnchor(inputView, 0)
        show()
    }

    fun toggle() {
        if (isShowing()) dismiss() else show()
    }

    fun dismiss() {
        if (popup.isShowing) {
            popup.dismiss()
        }
    }

    fun hidePanel() {
        // Same as dismiss: it does nothing when the panel is not showing.
        dismiss()
    }

    /** Takes the provider's height again, while shown too. */
    fun updateHeight() {
        // Skipped for the floating tablet popup, whose size is fixed, and while hidden, since show
        // measures again.
        if (popup.isShowing && !(Screen.isTablet(activity) && anchor != null)) {
            popup.update(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight())
        }
    }
}
