/*
 * A vertical LinearLayout with one ImageView centred by its gravity; setIcon swaps the picture,
 * and null clears it.
 */
package com.vk.im.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

/** The picture shown in place of an empty list, centred. */
class EmptyViewForList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val iconView = ImageView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Wrap-content keeps the picture at its drawable's own size.
        addView(iconView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setIcon(icon: Drawable?) {
        iconView.setImageDrawable(icon)
    }
}
