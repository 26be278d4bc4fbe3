/*
 * Supplies, as function objects, the view's configuration and the touch slop read from it, for
 * LongtapRecyclerView to call when it needs them.
 */
package com.vk.stickers

import android.view.ViewConfiguration

/** The view's ViewConfiguration, made the first time the longtap list asks for it. */
internal class LongtapRecyclerViewConfigClosure2(private val view: LongtapRecyclerView) : () -> ViewConfiguration {
    /**
     * ViewConfiguration.get scales its values to the display metrics of the view's context.
     */
    override fun invoke(): ViewConfiguration = ViewConfiguration.get(view.context)
}

/** The distance a finger may move before the longtap list takes it for a scroll, not a press. */
internal class LongtapRecyclerViewTouchSlopClosure2(private val view: LongtapRecyclerView) : () -> Int {
    override fun invoke(): Int = view.config.scaledTouchSlop
}
