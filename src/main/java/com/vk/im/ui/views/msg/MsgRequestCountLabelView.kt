/*
 * A frame layout that shows a one-line plural label for the message request count at its start
 * edge and an icon at its end edge, both vertically centered. Every constructor forwards to
 * initialize. It builds and adds both child views, then reads the vkim_* styled attributes for
 * text appearance, icon drawable, icon size and optional tint. Setting count rewrites both the
 * label text and this view's content description, while the icon properties pass straight through
 * to the child image view.
 */
package com.vk.im.ui.views.msg

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.view.GravityCompat
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.core.util.getStringSafeNotNull
import com.vk.extensions.setHeight
import com.vk.extensions.setTextAppearanceCompat
import com.vk.extensions.setTintColorCompat
import com.vk.extensions.setWidth
import com.vk.im.ui.R

class MsgRequestCountLabelView : FrameLayout {

    private lateinit var labelView: TextView
    private lateinit var iconView: AppCompatImageView

    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        initialize(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initialize(context, attrs, defStyleAttr)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initialize(context, attrs, defStyleAttr, defStyleRes)
    }

    private fun initialize(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defRes: Int = 0
    ) {
        labelView = TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = GravityCompat.START or Gravity.CENTER_VERTICAL
            }
            // Removes the extra top and bottom font padding so the text centers tightly against
            // the icon.
            includeFontPadding = false
            maxLines = 1
            // Long text is cut to one line that ends in an ellipsis.
            ellipsize = TextUtils.TruncateAt.END
        }
        iconView = AppCompatImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = GravityCompat.END or Gravity.CENTER_VERTICAL
            }
            // The icon has no description of its own; the count setter describes the whole view
            // instead.
            contentDescription = null
        }

        addView(labelView)
        addView(iconView)

        // Attributes missing from both the XML and the default style fall back to the defaults
        // passed below; the array is recycled once reading is done.
        val ta =
            context.obtainStyledAttributes(attrs, R.styleable.MsgRequestCountLabelView, defStyle, defRes)

        // Runs the count setter so the zero-count text shows at once; this must come after
        // labelView is assigned, since the setter writes to it.
        count = 0
        labelView.setTextAppearanceCompat(
            ta.getResourceId(R.styleable.MsgRequestCountLabelView_vkim_labelTextAppearance, 0)
        )

        iconView.setImageDrawable(ta.getDrawable(R.styleable.MsgRequestCountLabelView_vkim_icon))
        // A missing width or height falls back to 16 raw pixels, not 16 dp, because
        // getDimensionPixelSize returns its default unchanged.
        iconView.setWidth(
            ta.getDimensionPixelSize(
                R.styleable.MsgRequestCountLabelView_vkim_iconWidth,
                16
            )
        )
        iconView.setHeight(
            ta.getDimensionPixelSize(
                R.styleable.MsgRequestCountLabelView_vkim_iconHeight,
                16
            )
        )
        // The tint is applied only when the attribute is present, so an icon with no tint keeps
        // its own colors.
        if (ta.hasValue(R.styleable.MsgRequestCountLabelView_vkim_iconTint)) {
            iconView.setTintColorCompat(
                ta.getColor(
                    R.styleable.MsgRequestCountLabelView_vkim_iconTint,
                    Color.BLACK
                )
            )
        }

        ta.recycle()
    }

    var iconWidth: Int
        get() = iconView.layoutParams.width
        set(value) = iconView.setWidth(value)

    var iconHeight: Int
        get() = iconView.layoutParams.height
        set(value) = iconView.setHeight(value)

    var icon: Drawable?
        get() = iconView.drawable
        set(value) = iconView.setImageDrawable(value)

    /**
     * Assigning the current value again still reloads the string and resets the text.
     */
    var count: Int = 0
        set(value) {
            field = value
            // The plural form is picked from value, so counts such as 1 and 5 can produce
            // differently worded labels.
            val label = context.getStringSafeNotNull(R.plurals.vkim_msg_request_label, value)

            labelView.text = label

            contentDescription = label
        }
}
