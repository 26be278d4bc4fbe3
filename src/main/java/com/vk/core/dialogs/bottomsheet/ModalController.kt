/*
 * Builds the content view of a modal bottom-sheet dialog from a set of options. Params gathers the
 * options, and apply copies them onto a ModalController; apply must run before createView, because
 * createView reads those fields. createView inflates the layout and styles the root as fullscreen
 * or as a card. It then either inserts the custom view or fills the icon, title, message, more,
 * list and button slots through bindContent and bindButtons. Each button click runs its listener
 * and then dismisses the fragment. getPositiveButton and detachCustomView depend on views that
 * only createView assigns.
 */
package com.vk.core.dialogs.bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.annotation.StyleRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.vk.core.drawable.CompositeNinePatchDrawable
import com.vk.core.extensions.isGone
import com.vk.core.extensions.setMarginBottom
import com.vk.core.extensions.setMarginTop
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.extensions.updatePadding
import com.vk.imageloader.view.VKImageView
import com.vk.core.R

/**
 * The fragment is used only by the click listener, which dismisses it after any button press.
 */
internal class ModalController(di: AppCompatDialogFragment) {

    /**
     * A mutable option holder whose defaults match the controller's; nothing reaches the
     * controller until apply is called.
     */
    class Params {
        @StyleRes var styleId = -1
        var fullscreen = false
        /**
         * Resolved from the current theme when the Params object is created, not when the view is
         * built.
         */
        @ColorInt var backgroundColor = VKThemeHelper.resolveColor(R.attr.modal_card_background)
        var topPadding = false
        var bottomPadding = false
        var title: CharSequence? = null
        var subtitle: CharSequence? = null
        var message: CharSequence? = null
        var adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>? = null
        var customView: View? = null
        var moreText: CharSequence? = null
        var moreListener: ModalDialogInterface.ButtonClickListener? = null
        var positiveText: CharSequence? = null
        var positiveListener: ModalDialogInterface.ButtonClickListener? = null
        var negativeText: CharSequence? = null
        var negativeListener: ModalDialogInterface.ButtonClickListener? = null
        var sheetStyle: ModalDialogInterface.SheetStyle? = null
        var sheetListener: ModalDialogInterface.SheetListener? = null
        var contentCallback: ((View) -> Unit)? = null
        var dismissListener: DialogInterface.OnDismissListener? = null
        var background: Drawable? = null
        var onViewCreated: (View) -> Unit = {}
        @DrawableRes var iconResId = 0
        var appIconUrl: String? = null


        /**
         * In fullscreen mode only the first six fields are copied, so title, message, icons,
         * paddings and all buttons keep the controller's empty defaults and are hidden later.
         */
        fun apply(controller: ModalController) {
            controller.fullscreen = fullscreen
            controller.adapter = adapter
            controller.customView = customView
            controller.onViewCreated = onViewCreated
            controller.sheetListener = sheetListener
            controller.styleId = styleId

            if (!fullscreen) {
                controller.topPadding = topPadding
                controller.bottomPadding = bottomPadding
                controller.title = title
                controller.contentCallback = contentCallback
                controller.dismissListener = dismissListener
                // A button's text is copied only together with a listener. For example,
                // positiveText "OK" with a null listener leaves controller.positiveText null, so
                // bindButtons hides the positive button.
                if (!positiveText.isNullOrBlank() && positiveListener != null) {
                    controller.positiveText = positiveText
                    controller.positiveListener = positiveListener
                }
                controller.iconResId = iconResId
                controller.appIconUrl = appIconUrl
                controller.message = message
                if (!moreText.isNullOrBlank() && moreListener != null) {
                    controller.moreText = moreText
                    controller.moreListener = moreListener
                }
                if (!negativeText.isNullOrBlank() && negativeListener != null) {
                    controller.negativeText = negativeText
                    controller.negativeListener = negativeListener
                }
            }
        }
    }

    private lateinit var root: ViewGroup
    private lateinit var contentContainer: LinearLayout
    private lateinit var buttonsContainer: LinearLayout

    private lateinit var ivIcon: ImageView
    private lateinit var ivAppIcon: VKImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var btnMore: TextView
    private var moreText: CharSequence? = null
    private var moreListener: ModalDialogInterface.ButtonClickListener? = null
    private lateinit var rvList: RecyclerView
    private var adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>? = null


    private lateinit var btnPositive: TextView
    private var positiveText: CharSequence? = null
    private var positiveListener: ModalDialogInterface.ButtonClickListener? = null

    private lateinit var btnNegative: TextView
    private var negativeText: CharSequence? = null
    private var negativeListener: ModalDialogInterface.ButtonClickListener? = null

    private var sheetListener: ModalDialogInterface.SheetListener? = null
    private var contentCallback: ((View) -> Unit)? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var fullscreen: Boolean = false
    private var topPadding: Boolean = false
    private var bottomPadding: Boolean = false
    var onViewCreated: (View) -> Unit = {}
    private var customView: View? = null
    private var title: CharSequence? = null
    @StyleRes private var styleId: Int = -1

    @DrawableRes private var iconResId: Int = 0
    private var appIconUrl: String? = null
    private var message: CharSequence? = null

    /**
     * Picks the listener by comparing the clicked view with the three button views. Each listener
     * gets the matching DialogInterface constant, and the more button maps to BUTTON_NEUTRAL.
     */
    private val buttonClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            if (view == btnPositive) {
                positiveListener?.onButtonClick(DialogInterface.BUTTON_POSITIVE)
            } else if (view == btnNegative) {
                negativeListener?.onButtonClick(DialogInterface.BUTTON_NEGATIVE)
            } else if (view == btnMore) {
                moreListener?.onButtonClick(DialogInterface.BUTTON_NEUTRAL)
            }
            // Every button click runs the given listener first and then calls di.dismiss(), whichever
            // button was pressed.
            di.dismiss()
        }
    }

    /**
     * btnPositive is assigned only in bindButtons, so this throws if createView took the
     * custom-view branch that skips bindButtons, or has not run yet.
     */
    fun getPositiveButton(): TextView = btnPositive

    /**
     * The view type is inferred from the assignment target, so each call site decides the cast.
     */
    private fun <T: View> findView(@IdRes id: Int): T = root.findViewById(id)

    /**
     * Must run after createView has set root and contentContainer. Each optional slot is either
     * filled or hidden and removed from contentContainer, so empty slots take no space.
     */
    private fun bindContent() {
        ivIcon = findView(R.id.icon)
        ivAppIcon = findView(R.id.app_icon)
        tvTitle = findView(R.id.title)
        tvMessage = findView(R.id.message)
        btnMore = findView(R.id.more)
        rvList = findView(R.id.recycler)

        if (iconResId != 0) {
            ivIcon.setImageResource(iconResId)
        } else {
            ivIcon.visibility = View.GONE
            contentContainer.removeView(ivIcon)
        }

        if (!appIconUrl.isNullOrBlank()) {
            ivAppIcon.load(appIconUrl)
            tvTitle.setMarginTop(Screen.dp(16))
        } else {
            ivAppIcon.visibility = View.GONE
            contentContainer.removeView(ivAppIcon)
        }

        // When neither icon is shown, the root gets an 18dp top padding instead.
        if (ivIcon.isGone() && ivAppIcon.isGone()) {
            root.updatePadding(top = Screen.dp(18))
        }

        // title
        if (!title.isNullOrBlank()) {
            tvTitle.text = title
            if (adapter != null) {
                // Title is non-blank here, so this adds 16dp top padding when the icon resource,
                // the app icon URL or the message is missing. For example, a title with a list and
                // no icon first gets 18dp, and this line replaces it with 16dp.
                if (iconResId == 0 || appIconUrl == null || title == null || message == null) {
                    root.updatePadding(top = Screen.dp(16))
                }
                tvTitle.setMarginTop(Screen.dp(16))
                tvTitle.setMarginBottom(Screen.dp(16))
            }
        } else {
            tvTitle.visibility = View.GONE
            contentContainer.removeView(tvTitle)
        }
        // message
        if (!message.isNullOrBlank()) {
            tvMessage.text = message
        } else {
            tvMessage.visibility = View.GONE
            contentContainer.removeView(tvMessage)
        }

        // more
        if (!moreText.isNullOrBlank()) {
            btnMore.text = moreText
            btnMore.setOnClickListener(buttonClickListener)
            // A visible more button pushes the button bar 24dp lower.
            buttonsContainer.setMarginTop(Screen.dp(24))
        } else {
            btnMore.visibility = View.GONE
            contentContainer.removeView(btnMore)
        }

        // list
        if (adapter != null) {
            // The list uses a vertical LinearLayoutManager with no item or layout animations and
            // no overscroll glow.
            rvList.setHasFixedSize(true)
            rvList.layoutManager = LinearLayoutManager(rvList.context)
            rvList.itemAnimator = null
            rvList.layoutAnimation = null
            rvList.adapter = adapter
            rvList.overScrollMode = View.OVER_SCROLL_NEVER
            if (!fullscreen) {
                rvList.setMarginTop(Screen.dp(8))
            } else {
                // In fullscreen the root loses all padding, so the list reaches the edges.
                root.updatePadding(0, 0, 0, 0)
            }
        } else {
            rvList.visibility = View.GONE
            contentContainer.removeView(rvList)
        }

    }


    /**
     * Each button is shown only when its text is non-blank. The flags then record which ones are
     * visible.
     */
    private fun bindButtons() {
        btnPositive = findView(R.id.positive_button)
        btnNegative = findView(R.id.negative_button)

        // buttons: bit 0x01 - positive shown, bit 0x02 - negative shown
        var buttonFlags = 0
        if (!positiveText.isNullOrBlank()) {
            btnPositive.text = positiveText
            btnPositive.setOnClickListener(buttonClickListener)
            buttonFlags = buttonFlags or 0x01
        } else {
            btnPositive.visibility = View.GONE
        }
        if (!negativeText.isNullOrBlank()) {
            btnNegative.text = negativeText
            btnNegative.setOnClickListener(buttonClickListener)
            buttonFlags = buttonFlags or 0x02
        } else {
            btnNegative.visibility = View.GONE
        }
        // With exactly one button (flags 0x01 or 0x02) the divider is dropped. With none (0x00)
        // the whole button bar is removed from root. With both (0x03) everything stays.
        if (buttonFlags == 0x01 || buttonFlags == 0x02) {
            removeDivider()
        } else if (buttonFlags == 0x00) {
            buttonsContainer.visibility = View.GONE
            root.removeView(buttonsContainer)
        }
    }

    /**
     * Finds the divider through root but removes it from buttonsContainer.
     */
    private fun removeDivider() {
        val divider = findView<View>(R.id.buttons_divider)
        divider.visibility = View.GONE
        buttonsContainer.removeView(divider)
    }

    /**
     * Inflates with no parent, so root has no layout params until the fullscreen branch sets them.
     */
    fun createView(context: Context): View {
        root = LayoutInflater.from(context).inflate(R.layout.modal_bottom_sheet, null, false) as ViewGroup
        contentContainer = root.findViewById(R.id.content)
        buttonsContainer = root.findViewById(R.id.buttons_container)

        if (fullscreen) {
            root.background = null
            root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Multiplies before dividing, so a 1920px screen gives a minimum height of 960px.
            root.minimumHeight = Screen.height() * 5 / 10
            root.updatePadding(0, 0, 0, 0)
            contentContainer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            // The !! throws if either drawable resource is missing. The card background is
            // composed from the shadow, the fill and the theme's modal card color.
            val shadow = ContextCompat.getDrawable(context, R.drawable.bg_card_elevation8_shadow)!!
            val background = ContextCompat.getDrawable(context, R.drawable.bg_card_elevation8_fill)!!
            root.background = CompositeNinePatchDrawable(shadow, background, VKThemeHelper.resolveColor(R.attr.modal_card_background))
        }

        val view = customView
        if(view != null) {
            // Without a positive listener, or in fullscreen, the custom view replaces everything
            // in root, including the button bar. Otherwise it replaces only the content area, and
            // the standard buttons are still bound.
            if (fullscreen || (positiveListener == null)) {
                root.removeAllViews()
                root.addView(view)
            } else {
                contentContainer.removeAllViews()
                contentContainer.addView(view)
                bindButtons()
            }
        } else {

            // paddings
            if (topPadding) {
                // The topPadding flag adds 8dp on the left and right, and bottomPadding adds 8dp
                // on the top and bottom.
                root.updatePadding(left = Screen.dp(8), right = Screen.dp(8))
            }
            if (bottomPadding) {
                root.updatePadding(top = Screen.dp(8), bottom = Screen.dp(8))
            }

            // content
            bindContent()

            // buttons
            bindButtons()
        }

        // Runs on every path, after all slots and buttons are bound.
        onViewCreated.invoke(root)

        return root
    }

    /**
     * Returns early if createView never ran. It removes the custom view from both possible
     * parents, because the branch at the custom-view check decides which one holds it; this lets
     * the view be attached elsewhere later.
     */
    fun detachCustomView() {
        if (!::root.isInitialized || !::contentContainer.isInitialized) return
        root.removeView(customView)
        contentContainer.removeView(customView)
    }

    /**
     * Forwards the sheet only when a sheet listener was supplied through Params.
     */
    fun notifySheet(bottomSheet: ModalBottomSheet) {
        sheetListener?.onSheet(bottomSheet)
    }

}
