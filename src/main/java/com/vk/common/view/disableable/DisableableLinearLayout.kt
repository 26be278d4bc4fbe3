/*
 * A LinearLayout whose touch handling can be switched off through setTouchEnabled. While touches
 * are disabled, it intercepts every event so its children stop getting them. It also returns false
 * from its own onTouchEvent, so the events go unconsumed.
 */
package com.vk.common.view.disableable

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

open class DisableableLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), DisableableViewGroup {
    private var touchEnabled = true
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true takes the gesture away from the children while touches are disabled.
        return if (touchEnabled) super.onInterceptTouchEvent(ev) else true
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (touchEnabled) super.onTouchEvent(ev) else false
    }

    override fun setTouchEnabled(touchEnabled: Boolean) {
        this.touchEnabled = touchEnabled
    }
}
