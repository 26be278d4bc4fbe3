/*
 * One flag gates both touch paths: while it is false the row neither intercepts nor handles
 * touches, so it does not scroll. Its child tabs still receive touches first.
 */
package com.vk.cameraui.widgets

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

/** The camera's row of mode tabs; while not scrollable it takes no touches (the camera is busy). */
class TabsRecycler @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var scrollable = true

    fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean = scrollable && super.onInterceptTouchEvent(e)

    override fun onTouchEvent(e: MotionEvent): Boolean = scrollable && super.onTouchEvent(e)
}
