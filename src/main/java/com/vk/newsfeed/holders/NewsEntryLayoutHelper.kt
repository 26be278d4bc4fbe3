/*
 * Wraps an entry view in a DebugContainer when the analytics view-post timer is enabled, and
 * computes the widest allowed content width for the screen. The wrapping method is private and is
 * reached through the companion's addDebugContainer.
 */
package com.vk.newsfeed.holders

import android.content.Context
import android.graphics.Point
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.vk.core.util.Screen
import com.vk.extensions.ResourcesExt
import com.vk.newsfeed.DebugContainer
import com.dalsaza.lite.data.Analytics

class NewsEntryLayoutHelper internal constructor() {
    private fun addDebugContainer(v: View, parent: ViewGroup): View {
        val analytics = Analytics.instance()
        val viewPostTime = analytics.viewPostTime
        // When the timer is off, the same view comes back unwrapped, so callers must use the
        // returned view either way.
        if (!viewPostTime.isEnabled()) {
            return v
        }
        val context = v.getContext()
        val container = DebugContainer(context)
        container.addView(v)
        if (parent is RecyclerView) {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and they are set only when
            // the parent is a RecyclerView.
            container.setLayoutParams(RecyclerView.LayoutParams(-1, -2))
        }
        return container
    }

    fun getMaxContentWidth(context: Context): Int {
        val res = context.getResources()
        val size = Point()
        val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.getDefaultDisplay().getRealSize(size)
        // Takes the shorter side of the real display size, subtracts 84dp in landscape, and caps
        // the result at 640dp. For example, 1080x2340 px at density 3 in landscape gives min(1080
        // - 252, 1920) = 828.
        val maxWidth: Int = Math.min(size.x, size.y)
        val panelInset =
            if (Screen.isLand(context)) ResourcesExt.dpToPx(res, 84.0f) else 0
        return Math.min(maxWidth - panelInset, ResourcesExt.dpToPx(res, 640.0f))
    }

    companion object {
        fun addDebugContainer(
            helper: NewsEntryLayoutHelper,
            v: View,
            parent: ViewGroup
        ): View {
            return helper.addDebugContainer(v, parent)
        }
    }
}
