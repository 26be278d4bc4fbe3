/*
 * Shows caller content inside a modal bottom sheet with an optional header, end icon, close button
 * and positive button. The setters only store the title, subtitle, icon, color and button data.
 * setContentView then inflates the sheet layout, reads those values once and inserts the caller's
 * view, so they must be set before content is supplied. The sheet's VkBottomSheetBehavior is
 * created at that point, and later setPeekHeight and setCancelable calls forward to it. Its state
 * is saved in onStop and reapplied in onStart.
 */
package com.vk.core.dialogs.bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.design.widget.CoordinatorLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatDialog
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.vk.core.drawable.CompositeNinePatchDrawable
import com.vk.core.extensions.setMarginBottom
import com.vk.core.extensions.setMarginTop
import com.vk.core.ui.VkBottomSheetBehavior
import com.vk.core.util.Screen
import com.vk.extensions.setOnClick
import com.vk.resources.R

import ru.dalsaza.lite.utils.Themes

class ModalBottomSheetDialog(context: Context, themeId: Int) : AppCompatDialog(context, themeId) {

    internal val topInset = Screen.dp(28)
    internal val headerHeight = Screen.dp(48).toFloat()
    private val largeTitleTextSize = 20f
    private val subtitleTextSize = 14f
    private val smallTitleTextSize = 16f

    private val callback: VkBottomSheetBehavior.BottomSheetCallback =
        DialogBottomSheetCallback(this)

    /**
     * Null until setContentView runs, so peek-height and cancelable changes made earlier are only
     * stored and applied when the sheet is built.
     */
    private var bottomSheetBehavior: VkBottomSheetBehavior<ViewGroup>? = null

    /**
     * Fill color for the sheet background and the button strip, read only while the sheet is
     * built.
     */
    private var backgroundColor = 0

    private var cancelable = true
    private var canceledOnTouchOutside = true
    /**
     * While false, readCanceledOnTouchOutside loads the value from the theme instead of trusting
     * canceledOnTouchOutside.
     */
    private var canceledOnTouchOutsideSet = false

    internal var title: CharSequence = ""
    private var subtitle: CharSequence = ""
    private var endIcon: Drawable? = null

    private var positiveButtonText: CharSequence = ""
    internal var positiveButtonListener: ModalDialogInterface.ButtonClickListener? = null

    internal var endIconClickListener: ((View) -> kotlin.Unit)? = null
        set(value) {
            field = value
        }

    /**
     * In pixels; zero or less leaves the behavior's own peek height untouched.
     */
    private var peekHeight = -1

    /**
     * A positive value caps the sheet width; see applyFixedWidth.
     */
    private var maxWidth = 0

    /**
     * Behavior state applied in onStart and replaced by the behavior's state in each onStop, so a
     * restarted dialog reopens where it was.
     */
    private var savedState: Int? = 4
    internal var stateOverride = -1

    init {
        // Removes the window title bar, since the sheet layout has its own header views.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Binds the header and footer views and applies the stored settings. Builds the behavior, then
     * returns the coordinator as the real content view, with the caller's view placed first in the
     * inner container.
     */
    private fun wrapInBottomSheet(view: View, params: ViewGroup.LayoutParams?): View {
        coordinator = LayoutInflater.from(context).inflate(R.layout.modal_dialog_bottom_sheet, null) as CoordinatorLayout
        bottomSheet = coordinator.findViewById(R.id.design_bottom_sheet)
        val topShadow = ContextCompat.getDrawable(context, R.drawable.bg_card_elevation16_top_shadow)!!
        val fill = ContextCompat.getDrawable(context, R.drawable.bg_card_elevation16_top_fill)!!
        bottomSheet.background = CompositeNinePatchDrawable(topShadow, fill, backgroundColor)

        ivClose = bottomSheet.findViewById(R.id.ivClose)
        llTitleContainer = bottomSheet.findViewById(R.id.llTitleContainer)
        tvTitle = bottomSheet.findViewById(R.id.tvTitle)
        tvSubtitle = bottomSheet.findViewById(R.id.tvSubtitle)
        ivEndIcon = bottomSheet.findViewById(R.id.ivEndIcon)
        headerShadow = bottomSheet.findViewById(R.id.header_shadow)
        container = coordinator.findViewById(R.id.fl_container)

        val value = TypedValue()
        // The header height follows the theme's action bar size, with a 56dp fallback; with the
        // fallback the offset is 56dp + 16dp = 72dp.
        val actionBarHeight = if (context.theme.resolveAttribute(R.attr.actionBarSize, value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, Screen.displayMetrics())
        } else {
            Screen.dp(56)
        }
        val headerOffset = actionBarHeight + Screen.dp(16)

        // With no title, the shadow and content keep their layout margins instead of being pushed
        // below the header.
        if (title.isNotEmpty()) {
            headerShadow.setMarginTop(headerOffset)
            container.setMarginTop(headerOffset)
        }

        // Subtitle
        if (subtitle.isEmpty()) {
            // With no subtitle, the title is shown alone at 20sp; with a subtitle, the title drops
            // to 16sp above a 14sp subtitle.
            tvSubtitle.visibility = View.GONE
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTitleTextSize)
        } else {
            tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleTextSize)
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTitleTextSize)
            tvSubtitle.visibility = View.VISIBLE
        }

        tvTitle.text = title
        tvSubtitle.text = subtitle

        if (endIcon != null) {
            ivEndIcon.setImageDrawable(endIcon)
            // The listener is read at click time, so one set after the sheet is built still takes
            // effect.
            ivEndIcon.setOnClick { endIconClickListener?.invoke(ivEndIcon) }

            ivEndIcon.visibility = View.VISIBLE
        } else {
            ivEndIcon.visibility = View.GONE
        }

        ivClose.setOnClickListener {
            cancel()
        }

        buttonContainer = coordinator.findViewById(R.id.button_container)

        // The button appears only when there is both a non-blank label and a listener. Otherwise
        // its strip is removed from the layout and the content's bottom margin is zeroed, so no
        // gap is left for it.
        if (positiveButtonText.isNotBlank() && positiveButtonListener != null) {
            buttonContainer!!.run {
                findViewById<View>(R.id.button_background).setBackgroundColor(backgroundColor)
                positiveButton = findViewById<Button>(R.id.positive_button).apply {
                    text = positiveButtonText
                    setOnClickListener {
                        // The listener runs before dismiss, while the dialog is still showing.
                        positiveButtonListener?.onClick(DialogInterface.BUTTON_POSITIVE)

                        dismiss()
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    elevation = 100f
                }
            }
        } else {
            buttonContainer!!.visibility = View.GONE
            coordinator.removeView(buttonContainer)
            buttonContainer = null
            container.setMarginBottom(0)
        }

        bottomSheetBehavior = VkBottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior?.setBottomSheetCallback(callback)
        // Hideable mirrors cancelable here and in setCancelable.
        bottomSheetBehavior?.setHideable(cancelable)

        // Applies any peek height that was set before the behavior existed.
        updatePeekHeight()

        applyFixedWidth()

        if (params != null) {
            container.addView(view, 0, params)
        } else {
            container.addView(view, 0)
        }
        // cancel on touch outside
        coordinator.findViewById<View>(R.id.touch_outside)
            .setOnClickListener {
                // All three must hold: the dialog is cancelable, it is still showing, and the
                // theme or setter allows outside taps.
                if (isCancelable() && isShowing && readCanceledOnTouchOutside()) {
                    cancel()
                }
            }

        // Handle accessibility events
        ViewCompat.setAccessibilityDelegate(bottomSheet, DialogAccessibilityDelegate(this))

        return coordinator
    }

    /**
     * Adds the theme's action bar height to the requested peek, so 300px with a 168px action bar
     * gives the behavior 468px. Nothing happens until there is both a positive value and a
     * behavior.
     */
    private fun updatePeekHeight() {
        if (peekHeight > 0 && bottomSheetBehavior != null) {
            val peekHeight = this.peekHeight + getThemeTopInset()
            bottomSheetBehavior?.setPeekHeight(peekHeight)
        }
    }

    private fun getThemeTopInset(): Int {
        val typedValue = TypedValue()
        return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            val value = typedValue.data
            TypedValue.complexToDimensionPixelSize(value, context.resources.displayMetrics)
        } else {
            0
        }
    }

    /**
     * The width is capped only when the screen is at least maxWidth wide; a narrower screen keeps
     * the layout's own width.
     */
    private fun applyFixedWidth() {
        if (maxWidth > 0) {
            if (Screen.width() >= maxWidth) {
                bottomSheet.layoutParams.width = maxWidth
                buttonContainer?.layoutParams?.width = maxWidth
            }
        }
    }

    /**
     * Reads windowCloseOnTouchOutside from the theme once, defaulting to true, and caches it. A
     * value passed to setCanceledOnTouchOutside wins, because it marks the cache as filled.
     */
    internal fun readCanceledOnTouchOutside(): Boolean {
        if (!canceledOnTouchOutsideSet) {
            val array = context.obtainStyledAttributes(intArrayOf(android.R.attr.windowCloseOnTouchOutside))
            canceledOnTouchOutside = array.getBoolean(0, true)
            array.recycle()
            canceledOnTouchOutsideSet = true
        }
        return canceledOnTouchOutside
    }

    fun setEndIcon(drawable: Drawable?) {
        endIcon = drawable
    }

    fun setDialogTitle(title: CharSequence) {
        this.title = title
    }

    fun setPositiveButton(positiveButtonText: CharSequence, positiveButtonListener: ModalDialogInterface.ButtonClickListener) {
        this.positiveButtonText = positiveButtonText
        this.positiveButtonListener = positiveButtonListener
    }

    fun setEndIconClickListener(listener: ((View) -> kotlin.Unit)?) {
        endIconClickListener = listener
    }

    fun isCancelable(): Boolean = cancelable

    fun setBackgroundColor(@ColorInt color: Int) {
        backgroundColor = color
    }

    fun setSubtitle(subtitle: CharSequence) {
        this.subtitle = subtitle
    }

    /**
     * positiveButton is assigned only when the sheet is built with a button, so calling this
     * earlier, or without one, throws.
     */
    fun getPositiveButton(): TextView {
        return positiveButton
    }

    /**
     * The value is kept for a sheet built later, and is applied right away when the behavior
     * already exists.
     */
    fun setPeekHeight(peekHeight: Int) {
        this.peekHeight = peekHeight
        updatePeekHeight()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        if (window != null) {
            // A full-size window lets the coordinator cover the screen, so its outside area can
            // catch taps.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setGravity(Gravity.CENTER_HORIZONTAL)
            Themes.setNavbarColor(window, true)
        }
    }

    override fun onStart() {
        super.onStart()
        // If setContentView never built a behavior, no state is applied.
        bottomSheetBehavior?.setState(savedState!!)
    }

    override fun onStop() {
        savedState = bottomSheetBehavior?.getState()
        super.onStop()
    }

    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)
        if (this.cancelable != cancelable) {
            this.cancelable = cancelable
            bottomSheetBehavior?.setHideable(cancelable)
        }
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
        // Allowing outside cancellation also turns on the cancelable flag.
        if (cancel && !cancelable) {
            cancelable = true
        }
        canceledOnTouchOutside = cancel
        canceledOnTouchOutsideSet = true
    }

    /**
     * Each setContentView form wraps the given view, so calling one again builds a new sheet and
     * behavior.
     */
    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        super.setContentView(wrapInBottomSheet(view, params))
    }

    override fun setContentView(view: View) {
        super.setContentView(wrapInBottomSheet(view, null))
    }

    override fun setContentView(layoutResID: Int) {
        // Inflated without a parent, so the root's layout params are dropped and the view is added
        // with default params.
        val view = LayoutInflater.from(context).inflate(layoutResID, null, false)
        super.setContentView(wrapInBottomSheet(view, null))
    }

    /**
     * Bound in wrapInBottomSheet; reading any of these lateinit views before setContentView
     * throws.
     */
    internal lateinit var coordinator: CoordinatorLayout

    private lateinit var bottomSheet: ViewGroup
    internal lateinit var ivClose: ImageView
    internal lateinit var llTitleContainer: ViewGroup
    private lateinit var tvTitle: TextView
    private lateinit var tvSubtitle: TextView
    internal lateinit var ivEndIcon: ImageView
    internal lateinit var headerShadow: View
    private lateinit var container: FrameLayout

    /**
     * Null when no positive button was configured and its strip was removed.
     */
    internal var buttonContainer: View? = null
    private lateinit var positiveButton: TextView
}
