/*
 * A bare View that stands for the shadow, switched between VISIBLE and INVISIBLE; INVISIBLE keeps
 * its layout space, so nothing shifts.
 */
package com.vk.core.view

import android.content.Context
import android.view.View

/** The shadow under a screen's app bar: shown while the content has scrolled under the bar. */
class AppBarShadowView(context: Context) : View(context) {

    /** Shows the shadow for [mode] when [visible]; [animate] is ignored: it shows or hides at once. */
    fun setShadowVisible(mode: Int, visible: Boolean, animate: Boolean) {
        visibility = if (visible) VISIBLE else INVISIBLE
    }
}
