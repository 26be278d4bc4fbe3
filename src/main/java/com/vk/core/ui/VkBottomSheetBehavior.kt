/*
 * Lets callers use their own callback type, adapted into the library's on registration, and looks
 * up the behaviour attached to a view.
 */
package com.vk.core.ui

import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.view.View

/** The design library's bottom sheet behaviour, with its callback under this class's name. */
class VkBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    constructor() : super()

    /**
     * CoordinatorLayout uses this constructor when it creates the behaviour from a layout
     * attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    abstract class BottomSheetCallback {
        abstract fun onStateChanged(bottomSheet: View, newState: Int)
        abstract fun onSlide(bottomSheet: View, slideOffset: Float)
    }

    fun setBottomSheetCallback(callback: BottomSheetCallback?) {
        // A null callback clears the library's callback. The cast types the expression as the
        // library's callback class, so the inherited setter is called rather than this one.
        setBottomSheetCallback(if (callback == null) null else object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) = callback.onStateChanged(bottomSheet, newState)
            override fun onSlide(bottomSheet: View, slideOffset: Float) = callback.onSlide(bottomSheet, slideOffset)
        } as BottomSheetBehavior.BottomSheetCallback?)
    }

    companion object {
        /** The behaviour the view's layout gives it (app:layout_behavior). */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): VkBottomSheetBehavior<V> {
            // Throws IllegalArgumentException when the view's parent is not a CoordinatorLayout or
            // its behaviour is another class. The V in the cast is not checked at run time.
            val lp = view.layoutParams as? CoordinatorLayout.LayoutParams
                    ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            return lp.behavior as? VkBottomSheetBehavior<V>
                    ?: throw IllegalArgumentException("The view is not associated with VkBottomSheetBehavior")
        }
    }
}
