/*
 * A centred TextView that shows a reason text, optionally with a drawable on its left.
 */
package com.vk.im.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/** Stands in a chat's composer where the user can't write: why, with an icon when tapping it does something. */
class WriteBarDisabled @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
    }

    /**
     * Resource 0 clears the left drawable, so a plain bind removes any earlier icon.
     */
    fun bind(text: String) = bindWithIcon(text, 0)

    fun bindWithIcon(text: String, iconRes: Int) {
        this.text = text
        setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
    }
}
