/*
 * Measures an image view in two steps. First it finds the outer size from the specs, limits,
 * padding and the image size or aspect ratio. Then it finds the content box inside the padding.
 * The caller fills a MeasureInput and gets the sizes written into its own MeasureResult.
 */
package com.vk.im.ui.views

import android.view.View.MeasureSpec

/**
 * The measuring of an image view ([FrescoImageView]): the view's size from the image's own size (or an aspect
 * ratio), the measure specs, the view's minimum and maximum and its padding; and the box that the image takes
 * inside the padding.
 */
object MeasureImageUtils {

    /**
     * The specs are raw MeasureSpec ints; min and max bound the outer size, padding included.
     */
    class MeasureInput {
        /** The image's size; 0 when not known. */
        var imageWidth = 0
        var imageHeight = 0
        var widthSpec = 0
        var heightSpec = 0
        var minWidth = 0
        var minHeight = 0
        var maxWidth = Int.MAX_VALUE
        var maxHeight = Int.MAX_VALUE
        var horizontalPadding = 0
        var verticalPadding = 0
        var scaleType: ScaleType? = null
        /** Width to height of the view's content; none when not above 0. */
        var aspectRatio = -1f
    }

    class MeasureResult {
        var width = 0
        var height = 0
        var contentWidth = 0
        var contentHeight = 0

        fun isEmpty(): Boolean = width <= 0 || height <= 0
    }

    @JvmStatic
    fun measure(input: MeasureInput, result: MeasureResult) {
        val widthMode = MeasureSpec.getMode(input.widthSpec)
        val heightMode = MeasureSpec.getMode(input.heightSpec)
        // UNSPECIFIED leaves only the view's own maximum; AT_MOST and EXACTLY also cap it by the
        // spec size.
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) input.maxWidth else Math.min(MeasureSpec.getSize(input.widthSpec), input.maxWidth)
        val maxHeight = if (heightMode == MeasureSpec.UNSPECIFIED) input.maxHeight else Math.min(MeasureSpec.getSize(input.heightSpec), input.maxHeight)
        // The room left for content once padding is taken out, never below 0.
        val boxWidth = Math.max(0, maxWidth - input.horizontalPadding)
        val boxHeight = Math.max(0, maxHeight - input.verticalPadding)

        // The content the view asks for: the image's size, or with an aspect ratio the width it may have.
        var contentWidth: Int
        var contentHeight: Int
        if (input.aspectRatio > 0f) {
            // E.g. EXACTLY 300, padding 20, ratio 1.5: the box is 280, so the content is 280 x
            // round(186.67) = 280 x 187. AT_MOST 400 with a 200 px image gives 200 x 133.
            contentWidth = if (widthMode == MeasureSpec.EXACTLY || input.imageWidth <= 0) boxWidth else Math.min(input.imageWidth, boxWidth)
            // A box still at Int.MAX_VALUE (UNSPECIFIED, no maximum, no padding) gives no usable
            // width, so the content is taken as 0 wide.
            if (contentWidth == Int.MAX_VALUE) contentWidth = 0
            contentHeight = Math.round(contentWidth / input.aspectRatio)
        } else {
            contentWidth = Math.max(0, input.imageWidth)
            contentHeight = Math.max(0, input.imageHeight)
        }
        // Shrinks the request to the box, keeping its proportions.
        val fitted = fit(contentWidth, contentHeight, boxWidth, boxHeight)
        contentWidth = fitted.first
        contentHeight = fitted.second

        // EXACTLY is taken as given. Otherwise the size is content plus padding, at least the
        // minimum and at most maxWidth. E.g. AT_MOST 400, an image 200 wide and padding 10 give
        // 210.
        result.width = if (widthMode == MeasureSpec.EXACTLY) MeasureSpec.getSize(input.widthSpec)
                else Math.min(Math.max(input.minWidth, contentWidth + input.horizontalPadding), maxWidth)
        result.height = if (heightMode == MeasureSpec.EXACTLY) MeasureSpec.getSize(input.heightSpec)
                else Math.min(Math.max(input.minHeight, contentHeight + input.verticalPadding), maxHeight)

        // Inside the view: cropping and stretching fill it; the other types keep the image's proportions within it.
        val innerWidth = Math.max(0, result.width - input.horizontalPadding)
        val innerHeight = Math.max(0, result.height - input.verticalPadding)
        // An unknown image size also fills the inner box.
        if (input.scaleType == ScaleType.CENTER_CROP || input.scaleType == ScaleType.FIT_XY || contentWidth == 0 || contentHeight == 0) {
            result.contentWidth = innerWidth
            result.contentHeight = innerHeight
        } else {
            // The other types only scale down: a small image keeps its size inside a larger view.
            val inner = fit(contentWidth, contentHeight, innerWidth, innerHeight)
            result.contentWidth = inner.first
            result.contentHeight = inner.second
        }
    }

    /** [width] x [height] scaled down, proportions kept, to fit [maxWidth] x [maxHeight]; as it is if it fits. */
    private fun fit(width: Int, height: Int, maxWidth: Int, maxHeight: Int): Pair<Int, Int> {
        if (width <= maxWidth && height <= maxHeight) return Pair(width, height)
        // E.g. 400 x 200 into 300 x 300: scale = min(0.75, 1.5) = 0.75, giving 300 x 150.
        val scale = Math.min(maxWidth.toFloat() / width, maxHeight.toFloat() / height)
        return Pair(Math.round(width * scale), Math.round(height * scale))
    }
}
