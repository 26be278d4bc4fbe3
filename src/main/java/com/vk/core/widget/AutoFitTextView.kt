/*
 * A single-line text view that scales its text size so the text fits the available width. setText
 * resets the size to the maximum and forces layout; onLayout then computes the fitted size from
 * the measured line width. When that size falls below the minimum, the size is left unchanged and
 * onDraw draws nothing.
 */
package com.vk.core.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.vk.core.R
import kotlin.math.min

class AutoFitTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextView(context, attrs, defStyleAttr) {

    private var minTextSize = 0
    private var maxTextSize = 0
    private var textTooSmall = false

    init {
        context.obtainStyledAttributes(attrs, R.styleable.AutoFitTextView).apply {
            minTextSize = getDimensionPixelSize(R.styleable.AutoFitTextView_minTextSize, textSize.toInt())
            maxTextSize = getDimensionPixelSize(R.styleable.AutoFitTextView_maxTextSize, textSize.toInt())
            recycle()
        }

        setSingleLine(true)
        maxLines = 1
    }

    private fun fitTextToWidth() {
        val widthLimit = measuredWidth - paddingLeft - paddingRight
        val ratio = widthLimit.toFloat() / (layout.getLineWidth(0) * maxTextSize / this.textSize)
        val scale = min(ratio, 1f)
        val textSize = maxTextSize * scale
        if (textSize < minTextSize) {
            textTooSmall = true
        } else {
            textTooSmall = false
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (textTooSmall) return
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (minTextSize != 0 && maxTextSize != 0 && measuredWidth != 0) fitTextToWidth()
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        if (maxTextSize != 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize.toFloat())
        forceLayout()
    }
}
