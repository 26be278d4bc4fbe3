/*
 * Builds a full-size, centred column of a message and a button entirely in code; the host sets the
 * message by resource id and decides what the button does.
 */
package com.vk.permission

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R

/** Stands in for a screen whose permissions are missing: a message and a "grant access" button. */
class PermissionStubView(context: Context) : LinearLayout(context) {

    private val message = TextView(context)
    private val button = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // These FrameLayout params extend MarginLayoutParams, which setMargins casts to; if a
        // parent swaps them for params without margins, that cast fails.
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        message.gravity = Gravity.CENTER
        button.setText(R.string.permission_grant_access)
        addView(message)
        addView(button)
    }

    fun setMessageTextResId(resId: Int) {
        // Zero names no resource, so the text is left as it was.
        if (resId != 0) message.setText(resId)
    }

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        (layoutParams as MarginLayoutParams).setMargins(left, top, right, bottom)
    }

    fun setGrantAccessAction(action: () -> Unit) {
        button.setOnClickListener { action() }
    }
}
