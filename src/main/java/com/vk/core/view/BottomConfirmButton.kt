/*
 * Wraps one full-width Button, added at construction, in a FrameLayout; text and clicks pass
 * through to it.
 */
package com.vk.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout

/** A confirm button pinned at the bottom of a screen; its listener hears the press. */
class BottomConfirmButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun onConfirm()
    }

    val button = Button(context)

    init {
        addView(button, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setText(text: CharSequence) {
        button.text = text
    }

    fun setListener(listener: Listener?) {
        // Each call replaces the previous handler, because a view keeps only one click listener;
        // clicks go through BottomConfirmButtonSetListenerClosure2 built from listener.
        val click = BottomConfirmButtonSetListenerClosure2(listener)
        button.setOnClickListener { click(it) }
    }
}
