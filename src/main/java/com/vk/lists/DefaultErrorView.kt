/*
 * Builds a centered column, with a message above a retry button, that fills the frame. setMessage
 * swaps the text, and setRetryClickListener connects the button to the action it is given.
 */
package com.vk.lists

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R

/** The error view of a list: "Could not load" (or the configuration's message) over a retry button. */
open class DefaultErrorView(context: Context?) : AbstractErrorView(context) {

    private val message = TextView(getContext())
    private val retry = Button(getContext())

    init {
        val column = LinearLayout(getContext())
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER
        message.setText(R.string.list_error)
        message.gravity = Gravity.CENTER
        retry.setText(R.string.list_retry)
        column.addView(message)
        column.addView(retry)
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Takes a color resource id, not a color value, and resolves it against the view's context.
     */
    fun setMessageColor(colorRes: Int) = message.setTextColor(ContextCompat.getColor(context, colorRes))

    override fun setMessage(message: CharSequence?) {
        // Null restores the default text, so a message from an earlier configuration does not stay
        // on screen.
        if (message != null) this.message.text = message else this.message.setText(R.string.list_error)
    }

    /**
     * The button always gets a listener; with a null action, a click does nothing.
     */
    override fun setRetryClickListener(retry: (() -> Unit)?) = this.retry.setOnClickListener { retry?.invoke() }
}
