/*
 * Draws a row of overlapping rounded app icons. Setting apps calls loadIcons, which reuses child
 * image views by position, creates and styles any missing ones, loads each icon at the icon width
 * and removes surplus children. Each child is shifted right by a fixed step times its index, and
 * the step is smaller than the icon size, so neighbours overlap.
 */
package com.vk.menu

import android.content.Context
import android.graphics.drawable.shapes.RectShape
import android.util.AttributeSet
import android.widget.FrameLayout
import com.facebook.drawee.generic.RoundingParams
import com.vk.core.extensions.ViewGroupExt
import com.vk.core.util.ContextExt
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKImageView
import com.dalsaza.lite.data.ApiApplication

class StackedAppsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * One drawable instance is shared as the background of every child.
     */
    private val backgroundDrawable: BorderDrawable

    var apps: List<ApiApplication> = emptyList()
        set(value)  {
            field = value
            loadIcons()
        }

    init {
        backgroundDrawable = BorderDrawable(RectShape())
    }

    private fun loadIcons() {
        apps.forEachIndexed { index, app ->
            val child: VKImageView
            // Children match apps by index; an existing child is assumed to be a VKImageView.
            if (getChildAt(index) == null) {
                child = VKImageView(context)
                child.layoutParams = LayoutParams(ICON_SIZE, ICON_SIZE)
                val hierarchy = child.hierarchy
                hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius).apply {
                    setScaleDownInsideBorders(true)
                    setBorderColor(ContextExt.getColorCompat(child.context, 2131100230))
                    setBorderWidth(borderWidth)
                })
                if (index > 0) {
                    // The icon at index i starts at 28dp × i but is 52dp wide; e.g. index 2 starts
                    // at 56dp and overlaps the previous icon by 24dp.
                    ViewGroupExt.setLeftMargin(child, appsOffset * index)
                }
                child.background = backgroundDrawable
                addView(child)
            } else {
                child = getChildAt(index) as VKImageView
            }
            // The image is reloaded for reused views too, so a changed list updates every
            // position.
            val size = app.icon.getImageByWidth(ICON_SIZE)
            child.loadUrl(size.url)
        }
        // An empty list removes every child.
        if (childCount > apps.size) {
            // Remove from the end so the indices of the remaining children stay valid
            for (i in childCount - 1 downTo apps.size) {
                removeViewAt(i)
            }
        }
    }

    private companion object {
        private val ICON_SIZE: Int = Screen.dp(52)
        private val appsOffset: Int = Screen.dp(28)
        val cornerRadius: Float = Screen.dp(11).toFloat()
        private val borderWidth: Float = Screen.dp(2).toFloat()
    }
}
